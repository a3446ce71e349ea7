/*
 * A number stepper view: plus and minus buttons around a text field, holding an int kept between
 * minNumber and maxNumber. Each constructor inflates the layout, fills the fields from defaults or
 * XML attributes, then calls initView, which wires up the buttons and a text watcher. Button
 * clicks go through setNumber, which rejects out-of-range values, and then notify the optional
 * OnButtonClickListener. Typed text is clamped by the watcher, whose rewrites re-enter it until
 * the text settles, and only then is number updated. Both paths write the shared number field that
 * getNumber returns.
 */
package com.solsarix.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solsarix.base.R;
import com.solsarix.base.utils.BaseUtils;

import java.math.BigInteger;

/**
 * <p>
 * Desc:加减控件
 * </p>
 * 
 */
public class Spinner extends LinearLayout {
	/**
	 * These are the widest int bounds, so by default setNumber accepts every int and the watcher
	 * only clamps text beyond the int range.
	 */
	private static final Integer DEFAULT_MINNUMBER = Integer.MIN_VALUE;
	private static final Integer DEFAULT_MAXNUMBER = Integer.MAX_VALUE;
	private static final int DEFAULT_STEP = 1;
	private static final int DEFAULT_NUMBER = 0;
	private static final int DEFAULT_TEXTCOLOR = 0xFF444444;
	/**
	 * This is read as pixels: setTextSize converts it with BaseUtils.px2sp, and
	 * getDimensionPixelSize returns it unscaled when the attribute is absent.
	 */
	private static final int DEFAULT_TEXTSIZE = 14;
	private static final boolean DEFAULT_INPUTTABLE = true;

	/**
	 * 加按钮
	 */
	private Button plusBtn;

	/**
	 * 减按钮
	 */
	private Button minusBtn;

	/**
	 * 数字输入框
	 */
	private EditText numberInput;

	/**
	 * 输入数字大小
	 */
	private int number;

	/**
	 * 每次增大或减小的幅度，默认为1
	 */
	private int step;

	/**
	 * 最大值
	 */
	private Integer maxNumber;

	/**
	 * 最小值
	 */
	private Integer minNumber;

	/**
	 * 文本颜色
	 */
	private int textColor;

	/**
	 * 文本大小
	 */
	private int textSize;

	/**
	 * 长度最大值
	 */
	private Integer maxLength;

	/**
	 * 长度最小值
	 */
	private Integer minLength;

	/**
	 * 输入框是否可输入
	 */
	private boolean inputtable;

	/**
	 * 监听器
	 */
	private OnButtonClickListener onButtonClickListener;

	public Spinner(Context context) {
		super(context);

		// The inflated layout must provide plus_btn, minus_btn and number_input; the casts below
		// expect a Button, a Button and an EditText.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.spinner, this);
		plusBtn = (Button) findViewById(R.id.plus_btn);
		minusBtn = (Button) findViewById(R.id.minus_btn);
		numberInput = (EditText) findViewById(R.id.number_input);

		step = DEFAULT_STEP;
		number = DEFAULT_NUMBER;
		textColor = DEFAULT_TEXTCOLOR;
		textSize = DEFAULT_TEXTSIZE;
		minNumber = DEFAULT_MINNUMBER;
		maxNumber = DEFAULT_MAXNUMBER;
		inputtable = DEFAULT_INPUTTABLE;
		initView();
	}

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.spinner, this);
		plusBtn = (Button) findViewById(R.id.plus_btn);
		minusBtn = (Button) findViewById(R.id.minus_btn);
		numberInput = (EditText) findViewById(R.id.number_input);

		// Each attribute falls back to its default when absent. The array is recycled before
		// initView, so every value is copied into a field first.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Spinner);
		step = ta.getInteger(R.styleable.Spinner_step, DEFAULT_STEP);
		number = ta.getInteger(R.styleable.Spinner_number, DEFAULT_NUMBER);
		textColor = ta.getColor(R.styleable.Spinner_textColor, DEFAULT_TEXTCOLOR);
		textSize = ta.getDimensionPixelSize(R.styleable.Spinner_textSize, DEFAULT_TEXTSIZE);
		minNumber = ta.getInteger(R.styleable.Spinner_minNumber, DEFAULT_MINNUMBER);
		maxNumber = ta.getInteger(R.styleable.Spinner_maxNumber, DEFAULT_MAXNUMBER);
		inputtable = ta.getBoolean(R.styleable.Spinner_inputtable, DEFAULT_INPUTTABLE);
		ta.recycle();
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 设置默认值
		setNumber(number);

		// 设置按钮监听器
		plusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If number + step falls outside the bounds, setNumber ignores it and the listener
				// still gets the unchanged value. With bounds 0..10, step 3 and number 9, a click
				// leaves 9 and reports 9.
				setNumber(number + step);
				if (onButtonClickListener != null) {
					onButtonClickListener.onPlusButtonClick(v, number);
				}
			}
		});
		minusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNumber(number - step);
				if (onButtonClickListener != null) {
					onButtonClickListener.onMinusButtonClick(v, number);
				}
			}
		});

		// 输入内容变化时限制在最小值和最大值之间
		numberInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the field writes "0", and that replace re-enters this watcher, which
				// may clamp it. With minNumber 5, the nested calls turn "0" into "5" and set
				// number to 5. This line then sets 0, and the check below, run on the text that is
				// now "5", sets 5 again.
				if (s.toString() == null || s.toString().trim().isEmpty()) {
					s.replace(0, s.length(), "0");
					number = 0;
				}
				// A lone minus sign waits for its digits. More digits than an int holds still
				// compare with the bounds, so they are clamped.
				if (!s.toString().matches("-?\\d+"))
					return;
				BigInteger typed = new BigInteger(s.toString());
				if (typed.compareTo(BigInteger.valueOf(maxNumber)) > 0) {
					s.replace(0, s.length(), String.valueOf(maxNumber));
				} else if (typed.compareTo(BigInteger.valueOf(minNumber)) < 0) {
					s.replace(0, s.length(), String.valueOf(minNumber));
				} else if (s.length() > 1 && s.toString().indexOf("0") == 0) {
					s.delete(0, 1);
				} else {
					// The text is final here (each rewrite above re-enters this watcher), so the
					// typed value becomes the one getNumber and the buttons use.
					number = typed.intValue();
				}
			}
		});

		// A disabled field takes no typing, but the buttons still change the value.
		numberInput.setEnabled(inputtable);
		setTextColor(textColor);
		setTextSize(textSize);
	}

	/**
	 * 获取当前输入框的数字
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * 设置当前输入框的数字
	 */
	public void setNumber(int number) {
		// Out-of-range values are dropped silently, leaving both number and the text unchanged.
		// setText fires the watcher, which reads the same value back. The selection puts the
		// cursor after the last digit.
		if (number >= minNumber && number <= maxNumber) {
			this.number = number;
			if (numberInput != null) {
				String resultStr = String.valueOf(number);
				numberInput.setText(resultStr);
				numberInput.setSelection(resultStr.length());
			}
		}
	}

	/**
	 * 设置按钮监听器
	 */
	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	/**
	 * 获取加减步长
	 */
	public int getStep() {
		return step;
	}

	/**
	 * 设置加减步长
	 */
	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * 获取文本颜色
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * 设置文本颜色
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		if (numberInput != null) {
			numberInput.setTextColor(textColor);
			invalidate();
		}
	}

	/**
	 * 获取文本大小
	 */
	public int getTextSize() {
		return textSize;
	}

	/**
	 * 设置文本大小
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		if (numberInput != null) {
			// The stored size is in pixels and is converted before being applied in sp units.
			numberInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, BaseUtils.px2sp(getContext(), textSize));
			invalidate();
		}
	}

	/**
	 * 获取最大值
	 */
	public int getMaxNumber() {
		return maxNumber;
	}

	/**
	 * 获取最小值
	 */
	public int getMinNumber() {
		return minNumber;
	}

	/**
	 * 获取长度最大值
	 */
	public Integer getMaxLength() {
		return maxLength;
	}

	/**
	 * 设置长度最大值
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * 获取长度最小值
	 */
	public Integer getMinLength() {
		return minLength;
	}

	/**
	 * 设置长度最小值
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	/**
	 * 设置最大值
	 */
	public void setMaxNumber(int maxNumber) {
		// Changing a bound does not re-check the current number; it only affects later setNumber
		// calls and typing.
		this.maxNumber = maxNumber;
	}

	/**
	 * 设置最小值
	 * 
	 * @param minNumber
	 *            最小值
	 */
	public void setMinNumber(int minNumber) {
		this.minNumber = minNumber;
	}

	/**
	 * 加减按钮点击回调接口
	 */
	public interface OnButtonClickListener {

		/**
		 * 加号点击事件
		 * 
		 * @param v
		 *            添加事件的视图
		 * @param number
		 *            加减后的那个值
		 */
		void onPlusButtonClick(View v, int number);

		/**
		 * 减号点击事件
		 * 
		 * @param v
		 *            添加事件的视图
		 * @param number
		 *            加减后的那个值
		 */
		void onMinusButtonClick(View v, int number);
	}
}
