/*
 * Describes one step of the path that locates a view. The first step of a path names the activity
 * and later steps name a view, and each step may carry index, current item, row and offset values.
 * parseAll and toJsonArray convert whole paths from and to JSON, with -1 meaning absent in both
 * directions. The class also travels through a Parcel.
 */
package com.fentenor;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面上一个view的定位表
 */
public class ViewPosition implements Parcelable {

    public ViewPosition() {

    }

    private String activity; // Activity包名 + 类名
    private String view; // 控件名称
    /**
     * -1 marks an unset value for these four ints; toJson leaves out any field holding it, and
     * parseOne restores it when the key is absent.
     */
    private int index = -1;
    private int curItem = -1;
    private int row = -1;
    private int offset = -1;

    public static ViewPosition[] parseAll(ListItem rule, JSONArray array) {
        ViewPosition[] positions = new ViewPosition[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            // The element's place in the array decides which name field is read, so the order of
            // elements in the JSON matters.
            ViewPosition pos = parseOne(jsonObject, i, rule);
            positions[i] = pos;
        }
        return positions;
    }

    public static ViewPosition parseOne(JSONObject jsonObject, int index, ListItem rule) {
        ViewPosition vp = new ViewPosition();

        // The index argument is the step's place in the path, not the "index" field read below.
        if (index == 0) {
            vp.setActivity(jsonObject.optString("activity", ""));
        } else {
            vp.setView(jsonObject.optString("view",""));
        }

        vp.setIndex(jsonObject.optInt("index", -1));
        vp.setOffset(jsonObject.optInt("offset", -1));
        vp.setCurItem(jsonObject.optInt("cur_item", -1));

        int row = jsonObject.optInt("row", -1);
        // Any step with a row marks the owning rule as having a row; a null rule skips this.
        if (rule != null && row != -1) {
            rule.setHasRow(true);
        }
        vp.setRow(row);
        return vp;
    }

    public static JSONArray toJsonArray(ViewPosition[] positions) {
        JSONArray array = new JSONArray();
        if (positions == null) {
            return array;
        }

        int i = 0;
        // i counts every element, null ones included, so each step keeps its path position even
        // when a null entry is left out of the array.
        for (ViewPosition pos : positions) {
            try {
                JSONObject jsonObject = toJson(pos, i);
                if (jsonObject != null) {
                    array.put(jsonObject);
                }
            } catch (JSONException e) {
                Logger.logThrowable(e);
            }
            i++;
        }
        return array;
    }

    public static JSONObject toJson(ViewPosition pos, int index) throws JSONException {
        if (pos == null) {
            return null;
        }
        JSONObject object = new JSONObject();

        // Only the name that matches the step's position is written, mirroring parseOne; for
        // example, step 0 gets "activity" and step 2 gets "view".
        if (index == 0) {
            object.put("activity", pos.activity);
        } else {
            object.put("view", pos.view);
        }
        // Fields at -1 are left out, so parseOne reads an unset value back as -1.
        if (pos.curItem != -1) {
            object.put("cur_item", pos.curItem);
        }
        if (pos.index != -1) {
            object.put("index", pos.index);
        }
        if (pos.offset != -1) {
            object.put("offset", pos.offset);
        }
        if (pos.row != -1) {
            object.put("row", pos.row);
        }
        return object;
    }

    /**
     * Fields are read in the same order writeToParcel writes them, four ints and then activity and
     * view, so the two must change together.
     */
    protected ViewPosition(Parcel in) {
        index = in.readInt();
        curItem = in.readInt();
        row = in.readInt();
        offset = in.readInt();
        activity = in.readString();
        view = in.readString();
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCurItem() {
        return curItem;
    }

    public void setCurItem(int curItem) {
        this.curItem = curItem;
    }

    public boolean hasRow() {
        return row != -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.curItem);
        dest.writeInt(this.row);
        dest.writeInt(this.offset);
        dest.writeString(this.activity);
        dest.writeString(this.view);
    }

    public static final Creator<ViewPosition> CREATOR = new Creator<ViewPosition>() {
        @Override
        public ViewPosition createFromParcel(Parcel in) {
            return new ViewPosition(in);
        }

        @Override
        public ViewPosition[] newArray(int size) {
            return new ViewPosition[size];
        }
    };
}
