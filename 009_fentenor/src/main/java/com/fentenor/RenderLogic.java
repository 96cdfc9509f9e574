package com.fentenor;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

/**
 * 处理 render 的逻辑。没有具体的实现。
 * <p/>
 */
public interface RenderLogic {

    /**
     * render 开始时被调用。通知RenderLogic进入render状态
     */
    void startRender(boolean fromReset);

    /**
     * 构建 RenderRuleSet 的对象
     */
    RenderRuleSet[] buildChanges(String activityName, JSONObject render, boolean isNew);

    /**
     * 处理所有的修改
     * @param activityName 当前 activity 的名字
     * @param rootView 当前的根 view
     * @param changes 所有的修改
     */
    void applyChanges(String activityName, View rootView, RenderRuleSet[] changes);

    /**
     * 将修改应用到指定的 view 上
     * @param activityName 当前 activity 的名字
     * @param changes 所有的修改
     * @param rootView 当前的根 view
     */
    void renderChangesToView(String activityName, RenderRuleSet[] changes,
                         View rootView, boolean force);

    /**
     * 将当前 view 的信息记录下来，如果需要的话。
     * @param activityName 当前 activity 的名字
     * @param rootView 根 view
     */
    void recordViewState(String activityName, View rootView, JSONObject json);

    /**
     * 全部 view 都处理完成后会被调用
     */
    void finishRender(boolean fromReset);

    /**
     * Called when an activity is destroyed; the implementation passes it on to the executor and
     * the recorder.
     */
    void setActivity(Activity activity);
}
