/*
 * Runs one render pass off the main thread, calling the RenderingLogic hooks in a fixed order:
 * start, parse, apply and render the parsed rules, bind events, finish. The reset flag picks
 * between a normal pass, which locks RenderManager's edit state first, and a reset pass, which
 * does not.
 */
package com.fentenor;

import android.view.View;

import org.json.JSONObject;

public class RenderTask implements Runnable {

    private boolean isReset = false;

    private JSONObject json;

    private View view;

    private String pageName;

    private RenderingLogic renderingLogic;


    public RenderTask(JSONObject json, View view, String pageName, RenderingLogic renderingLogic, boolean isReset) {
        this.json = json;
        this.view = view;
        this.pageName = pageName;
        this.renderingLogic = renderingLogic;
        this.isReset = isReset;
    }

    @Override
    public void run() {
        if(renderingLogic == null){
            return;
        }
        Logger.debug("RenderTask", "run -------- render task is start on async thread.The boolean reset = "+isReset);
        //同步锁定
        if(!isReset){
            RenderManager.getInstance().startEditMode();
        }

        renderingLogic.onRenderStart(isReset);


        // Rules are parsed with false whatever isReset is; the flag reaches renderRules and the
        // start and finish hooks instead. Event binding still runs when parsing yields null.
        ChangeRule[] items = renderingLogic.parseRules(pageName, json, false);
        if(items != null){
            renderingLogic.applyRules(pageName,view,items);
            renderingLogic.renderRules(pageName,items,view,isReset);
        }

        renderingLogic.bindEvents(pageName,view,json);

        renderingLogic.onRenderFinish(isReset);


        Logger.debug("RenderTask", "run -------- render task is finish on async thread.The boolean reset = "+isReset);
    }




}
