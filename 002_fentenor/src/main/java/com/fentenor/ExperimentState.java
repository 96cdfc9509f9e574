/*
 * Mutable holder for one experiment's key and value, a ready flag, and a map from names to whether
 * each has been called. checkAllCalled derives its answer from the map each time. The allCalled
 * field only holds what setAllCalled last stored, so this class does not keep the two in step.
 */
package com.fentenor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExperimentState {
    private String value;
    private HashMap<String, Boolean> calledMap = new HashMap<>();
    private boolean ready;
    private boolean allCalled;
    private String key;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect checkAllCalled and
     * isCalled.
     */
    public HashMap<String, Boolean> getCalledMap() {
        return calledMap;
    }

    public void markCalled(String className) {
        calledMap.put(className, Boolean.TRUE);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * An empty map yields true, because the loop never meets a false entry. For {A=true, B=false}
     * the loop stops at the first false it reaches and returns false.
     */
    public boolean checkAllCalled() {

        boolean isAllCalled = true;
        Iterator<Map.Entry<String, Boolean>> iterator = calledMap.entrySet().iterator();

        while (iterator.hasNext()) {


            Map.Entry<String, Boolean> entry = iterator.next();

            if (!entry.getValue()) {

                isAllCalled = false;
                break;
            }

        }

        return isAllCalled;

    }

    public void setCalled(String key, boolean called) {

        calledMap.put(key, called);
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isAllCalled() {
        return allCalled;
    }

    public void setAllCalled(boolean allCalled) {

        Logger.logInfoLong("ExperimentUtils", "setIsAllcalled" + allCalled);

        this.allCalled = allCalled;
    }

    /**
     * A missing key counts as not called, the same as an explicit false.
     */
    public boolean isCalled(String key) {
        return Boolean.TRUE.equals(calledMap.get(key));
    }
}
