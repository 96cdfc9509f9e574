/*
 * Parses rule definitions from a JSON "changes" array into ChangeRule objects. Each rule holds the
 * property changes to apply, and its ListItem base holds the view positions that locate the target
 * view. parseRules filters entries by activity and by dialog flag, builds each rule's properties
 * and positions, and stores both the raw and the regenerated position JSON. A rule also writes
 * itself back to JSON in toString, travels through a Parcel together with its base fields, and
 * derives a key from its base key and its properties.
 */
package com.fentenor;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代码规则，里面包含了其修改动作
 */
public class ChangeRule extends ListItem implements Parcelable {

    /**
     * Property changes applied to the located view; buildKey skips them when this is null.
     */
    private Property[] properties;

    public ChangeRule() {

    }

    /**
     * Reads the base ListItem fields first and the properties after them, in the same order
     * writeToParcel writes them, so the two sides must always change together.
     */
    protected ChangeRule(Parcel in) {
        super(in);
        properties = in.createTypedArray(Property.CREATOR);
    }

    /**
     * 将JSONObject数据解析成Rule[]
     *
     * @param activity       需要解析的activity的类名（包含包名）
     * @param rootJsonObject 规则的内容总表
     * @param onlyDialog     是否只显示对话框的界面
     * @return 不存在时返回null
     * @throws JSONException
     */
    public static ChangeRule[] parseRules(String activity, JSONObject rootJsonObject, boolean onlyDialog) throws JSONException {
        if (rootJsonObject == null) {
            return null;
        }

        JSONArray arrays = rootJsonObject.optJSONArray("changes");
        if (arrays == null) {
            return null;
        }

        ChangeRule[] mRules = null;
        for (int i = 0; i < arrays.length(); i++) {
            JSONObject jsonObject = arrays.getJSONObject(i);
            // 是否为显示对话框的修改
            boolean isDialog = jsonObject.optBoolean("dialog", false);
            // With onlyDialog false every entry is considered; with it true only entries whose
            // dialog flag is set are considered.
            if (!onlyDialog || isDialog) {
                // 获取定位到view的  位置表
                JSONArray offsets = jsonObject.optJSONArray("position");
                // An entry that passes the dialog filter but has no position array ends the whole
                // parse with null, and any rules already built are discarded.
                if (offsets == null) {
                    return null;
                }

                if (offsets.length() > 0) {
                    // The first position element names the activity, and only entries whose
                    // activity string equals the requested class name become rules.
                    String ac = offsets.optJSONObject(0).optString("activity");
                    if (ac.equals(activity)) {
                        ChangeRule rule = new ChangeRule();
                        Property[] properties = Property.parseAll(jsonObject.optJSONArray("properties"));
                        rule.setProperties(properties);

                        // The rule is passed in while parsing positions so that any position with
                        // a row value can mark the rule as having a row.
                        ViewPosition[] poses = ViewPosition.parseAll(rule, offsets);

                        rule.setPositions(poses);
                        rule.setDialog(isDialog);
                        rule.setPositionJson(offsets.toString());
                        String newPos = rule.toPositionJson(rule).toString();
                        rule.setNewPosition(newPos);

                        // The array is sized to the full changes list and each rule keeps its
                        // source index, so entries that are skipped leave null slots; if nothing
                        // matches, null is returned.
                        if (mRules == null) {
                            mRules = new ChangeRule[arrays.length()];
                        }
                        mRules[i] = rule;
                    }
                }
            }
        }
        return mRules;
    }

    public Property[] getProperties() {
        return properties;
    }

    public void setProperties(Property[] properties) {
        this.properties = properties;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("dialog", dialog);
            object.put("properties", Property.toJsonArray(properties));
            object.put("position", ViewPosition.toJsonArray(positions));
        } catch (JSONException e) {
            Logger.logThrowable(e);
        }
        return object.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(properties, flags);
    }

    public static final Creator<ChangeRule> CREATOR = new Creator<ChangeRule>() {
        @Override
        public ChangeRule createFromParcel(Parcel in) {
            return new ChangeRule(in);
        }

        @Override
        public ChangeRule[] newArray(int size) {
            return new ChangeRule[size];
        }
    };

    @Override
    public String buildKey() {
        // The key is the base key and '#', then for each property its name, two underscores, its
        // value and '#'; for example base key "k" with property text = "Hi" gives "k#text__Hi#".
        StringBuilder builder = new StringBuilder(baseKey);
        builder.append("#");
        if (properties != null) {
            for (Property p : properties) {
                builder.append(p.getProperty());
                builder.append("_");
                builder.append("_");
                builder.append(p.getValue());
                builder.append("#");
            }
        }
        return builder.toString();
    }
}
