/*
 * An EditText that checks its own text against a list of rule strings and shows the first failure
 * through setError. The rules come from the validateTypes XML attribute, split on ";", or from
 * setValidateTypes. validate walks them in list order and stops at the first rule that fails.
 * Plain rules are matched by string equality, while length, max and min are matched by containment
 * and take bounds from brackets, as in length[2,10] or max[100].
 */
package com.solsarix.base.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solsarix.base.R;
import com.solsarix.base.utils.ValidatorUtils;

public class EditTextSupport extends EditText {

    /**
     * These are the rule names validate understands; length, max and min also need bracketed
     * arguments.
     */
    public static final String REQUIRED = "required";
    public static final String EMAIL = "email";
    public static final String IPV4 = "ipv4";
    public static final String LENGTH = "length";
    public static final String MOBILE = "mobile";
    public static final String NOT_SPEC_CHARS = "notSpecChars";
    public static final String NOT_CHINESE = "notChinese";
    public static final String DOMAIN = "domain";
    public static final String MAX = "max";
    public static final String MIN = "min";

    private Context mContext;
    private String[] mValidateTypes;

    private final static String VALIDATE_TYPE_DELIMITER = ";";
    private static final String ARRAY_START = "[";
    private static final String ARRAY_END = "]";

    /**
     * No rules are set here, so validate throws until setValidateTypes is called.
     */
    public EditTextSupport(Context context) {
        super(context);
        mContext = context;
    }

    public EditTextSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Reads the validateTypes attribute and splits it on ";". For example,
        // "required;email;length[2,10]" gives three rules. The TypedArray is recycled even if
        // reading fails.
        TypedArray types = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditTextSupport, 0, 0);
        try {
            String rules = types.getString(R.styleable.EditTextSupport_validateTypes);
            if (rules != null) {
                mValidateTypes = rules.split(VALIDATE_TYPE_DELIMITER);
            }
        } finally {
            types.recycle();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setValidateTypes(String[] validateTypes) {
        mValidateTypes = validateTypes;
    }

    public boolean validate() {

        // A field with no rules counts as misconfigured and throws, rather than passing.
        if (ValidatorUtils.isEmpty(mValidateTypes) || mValidateTypes.length == 0) {
            throw new IllegalArgumentException(
                    "validateTypes must cannot be null, use validate before invoke setValidateTypes().");
        }

        // Focus is taken before any rule runs, even when every rule then passes.
        requestFocus();

        int minSize = 0;
        int maxSize = 0;
        String text = getText().toString();

        // Rules are compared exactly, so " email" with a leading space matches nothing and is
        // skipped, like any other unknown name.
        for (String type : mValidateTypes) {
            if (type.equals(REQUIRED)) {
                if (ValidatorUtils.isEmpty(text)) {
                    setError(mContext.getString(R.string.validator_not_empty));
                    return false;
                }
            } else if (type.equals(EMAIL)) {
                if (!ValidatorUtils.isEmail(text)) {
                    setError(mContext.getString(R.string.validator_not_available_email));
                    return false;
                }
            } else if (type.equals(IPV4)) {
                if (!ValidatorUtils.isIp(text)) {
                    setError(mContext.getString(R.string.validator_not_available_ip));
                    return false;
                }
            } else if (type.indexOf(LENGTH) != -1) {
                // For "length[2,10]", the text between "[" and "," gives 2 and the text between
                // "," and "]" gives 10. A rule with no brackets or comma makes substring or
                // parseInt throw out of validate.
                minSize = Integer.parseInt(type.substring(type.indexOf(ARRAY_START) + 1, type
                        .indexOf(",")));
                maxSize = Integer.parseInt(type.substring(type.indexOf(",") + 1, type
                        .indexOf(ARRAY_END)));
                // Length is measured on trimmed text, so "  ab " counts as 2 and passes
                // length[2,10].
                if (text.trim().length() < minSize || text.trim().length() > maxSize) {
                    setError(mContext.getString(R.string.validator_length_error, minSize, maxSize));
                    return false;
                }
            } else if (type.equals(MOBILE)) {
                if (!ValidatorUtils.isMobile(text)) {
                    setError(mContext.getString(R.string.validator_not_available_mobilephone));
                    return false;
                }
            } else if (type.equals(NOT_SPEC_CHARS)) {
                if (ValidatorUtils.isIncludeSpecChars(text)) {
                    setError(mContext.getString(R.string.validator_exclude_special_chars));
                    return false;
                }
            } else if (type.equals(NOT_CHINESE)) {
                if (ValidatorUtils.isIncludeChinese(text)) {
                    setError(mContext.getString(R.string.validator_exclude_chinese));
                    return false;
                }
            } else if (type.equals(DOMAIN)) {
                if (!ValidatorUtils.isDomain(text)) {
                    setError(mContext.getString(R.string.validator_not_available_domain));
                    return false;
                }
            } else if (type.indexOf(MAX) != -1) {
                try {
                    int startOffset = type.indexOf(ARRAY_START) + 1;
                    int endOffset = type.lastIndexOf(ARRAY_END);
                    Float srcValue = Float.parseFloat(text);
                    Float value = Float.parseFloat(type.substring(startOffset, endOffset));
                    if (srcValue > value) {
                        setError(mContext.getString(R.string.validator_max_error,
                                String.valueOf(value)));
                        return false;
                    }
                } catch (NumberFormatException e) {
                    // Empty or non-numeric text makes parseFloat throw, and the method returns
                    // false without setting a new error message.
                    System.err.println("输入有误,请检查格式 : " + e.getMessage());
                    return false;
                }
            } else if (type.indexOf(MIN) != -1) {
                try {
                    int startOffset = type.indexOf(ARRAY_START) + 1;
                    int endOffset = type.lastIndexOf(ARRAY_END);
                    Float srcValue = Float.parseFloat(text);
                    Float value = Float.parseFloat(type.substring(startOffset, endOffset));
                    // For min[10], "5" fails because 5.0 is less than 10.0.
                    if (srcValue < value) {
                        setError(mContext.getString(R.string.validator_min_error,
                                String.valueOf(value)));
                        return false;
                    }
                } catch (NumberFormatException e) {
                    System.err.println("输入有误,请检查格式 : " + e.getMessage());
                    return false;
                }
            }
        }

        // Reached only when every rule passes, and clears any error left from an earlier call.
        setError(null);
        return true;
    }
}
