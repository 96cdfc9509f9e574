/*
 * Holds one typed constant under the attribute name ConstantValue. The constructor rejects null
 * and any other kind of constant before storing it, so the stored value is never null afterward.
 */
package com.fentenor;

import com.android.dx.cf.attrib.BaseAttribute;
import com.android.dx.rop.cst.CstDouble;
import com.android.dx.rop.cst.CstFloat;
import com.android.dx.rop.cst.CstInteger;
import com.android.dx.rop.cst.CstLong;
import com.android.dx.rop.cst.CstString;
import com.android.dx.rop.cst.TypedConstant;

/**
 * ConstantValue attribute, 8 bytes long. It accepts only int, float, string, double or long constants.
 */
public final class ConstantValueAttribute extends BaseAttribute {

    private final TypedConstant value;

    public ConstantValueAttribute(TypedConstant value) {
        super("ConstantValue");

        // The empty branch lets the five accepted kinds fall through to the assignment. Null is
        // tested only after them because instanceof is false for null, so null gets
        // NullPointerException rather than IllegalArgumentException.
        if (value instanceof CstInteger
                || value instanceof CstFloat
                || value instanceof CstString
                || value instanceof CstDouble
                || value instanceof CstLong) {
            //continue
        } else if (value == null) {
            throw new NullPointerException("constantValue == null");
        } else {
            throw new IllegalArgumentException("bad type for constantValue");
        }
        this.value = value;
    }

    @Override
    public int byteLength() {
        // Fixed at 8 whatever kind of constant is held.
        return 8;
    }

    public TypedConstant getValue() {
        return value;
    }
}
