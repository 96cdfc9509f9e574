package com.fentenor;

/**
 * ConstantValue attribute (tag 8). It accepts only int, float, string, double or long constants.
 */
public final class ConstantValueAttribute extends Attribute {

    private final ConstantInfo value;

    public ConstantValueAttribute(ConstantInfo value) {
        super("ConstantValue");

        // Null is rejected with an NPE and any other constant type with IllegalArgumentException.
        if (value instanceof IntConstant
                || value instanceof FloatConstant
                || value instanceof StringConstant
                || value instanceof DoubleConstant
                || value instanceof LongConstant) {
            //continue
        } else if (value == null) {
            throw new NullPointerException("constantValue == null");
        } else {
            throw new IllegalArgumentException("bad type for constantValue");
        }
        this.value = value;
    }

    @Override
    public int getTag() {
        return 8;
    }

    public ConstantInfo getValue() {
        return value;
    }
}
