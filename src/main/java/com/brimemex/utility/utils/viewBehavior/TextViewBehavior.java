/*
 * Styles TextViews with colour, size, typeface style, font family, gravity and text, set from
 * constructor arguments, JSON, or another behavior. apply runs the base view styling and then, per
 * TextView, sets gravity, text, colour, size and typeface. Sentinel values mean "leave the view as
 * it is": gravity -1, textSize 0 or -1, and a null textColor or text. Text holding links becomes a
 * clickable spannable; other text is parsed as HTML.
 */
package com.brimemex.utility.utils.viewBehavior;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TextViewBehavior extends ViewBehavior {
	public static final String TEXT_COLOR = "textColor";
	public static final String TEXT_SIZE = "fontSize";
	public static final String FONT_WEIGHT = "fontWeight";
	public static final String TEXT = "text";
	public static final String TEXT_WEIGHT_BOLD = "fontWeightBold";
	public static final String FONT_FAMILY = "fontFamily";
	public static final String GRAVITY = "gravity";
	protected Integer textColor;
	protected int textSize;
	protected boolean styleBold;
	protected String fontFamily;
	/**
	 * Holds a Typeface style constant, or -1 after setStyle(String) meets an unknown name.
	 */
	protected int style;
	/**
	 * Defaults to CENTER, but the JSON constructor stores -1 when no gravity key exists and the
	 * border-radius constructor uses LEFT.
	 */
	protected int gravity=Gravity.CENTER;
	private String text;
	
	/**
	 * No text is set here, so apply leaves the view's text alone.
	 */
	public TextViewBehavior(Context context,Integer textColor,int textSize,int[] stroke,int style){
		super(context,stroke);
		this.textColor = textColor;
		this.textSize = textSize;
		this.style = style;
	}
	
	public TextViewBehavior(Context context,String text,Integer textColor,int textSize,int[] borderRadius){
		super(context,borderRadius);
		this.text = text;
		this.textColor = textColor;
		this.textSize = textSize;
		this.styleBold = false;
		this.style = Typeface.NORMAL; 
		this.gravity = Gravity.LEFT;
	}
	
	public TextViewBehavior(Context context,String text,Integer textColor,int textSize,int[] stroke,int style,int gravity){
		super(context,stroke);
		this.text = text;
		this.textColor = textColor;
		this.textSize = textSize;
		this.style = style;
		this.gravity = gravity;
	}
	
	public TextViewBehavior(Context context,String text,Integer textColor,int textSize,int[] stroke,int style){
		super(context,stroke);
		this.text = text;
		this.textColor = textColor;
		this.textSize = textSize;
		this.style = style;
	}
	
	public TextViewBehavior(Context context,String text,Integer textColor,int textSize, int[] stroke,boolean bold){
		super(context,stroke);
		this.text = text;
		this.textColor = textColor;
		this.textSize = textSize;
		this.styleBold = bold;
		if(bold){
			style = Typeface.BOLD;
		}else{
			style = Typeface.NORMAL;
		}
	}
	
	/**
	 * A null colour and a size of -1 make apply keep the view's own colour and size.
	 */
	public TextViewBehavior(Context context,String text){
		super(context,(int[])null);
		this.text = text;
		this.textColor = null;
		this.textSize = -1;
		this.styleBold = false;
		this.style = Typeface.NORMAL;
	}
	
	public TextViewBehavior(Context context,JSONObject json) throws JSONException{
		super(context,json);
		// A missing "text" leaves null, so apply keeps the view's text.
		try{text =  json.getString(TEXT);}catch(JSONException e){text=null;}
		int[] color = this.getColors(json.optJSONArray(TEXT_COLOR));
		// Only the first colour of the array is used.
		if(color != null){
			textColor = color[0];
		}
		// optInt yields 0 when the key is absent, which apply treats as unset.
		textSize = json.optInt(TEXT_SIZE);
		try{
			// A boolean "fontWeightBold" wins; when it is false, style keeps its default 0, which
			// is Typeface.NORMAL. When it is missing or not boolean, the "fontWeight" string goes
			// through setStyle.
			this.styleBold = json.getBoolean(TEXT_WEIGHT_BOLD);
			if(this.styleBold){
				style = Typeface.BOLD;
			}
		}catch(JSONException e){
			if(json.optString(FONT_WEIGHT).length() > 0){
				setStyle(json.optString(FONT_WEIGHT));
			}
		}
		// optString yields "" when absent, which makes getTypeFace fall back to monospace.
		fontFamily = json.optString(FONT_FAMILY);
		try {
			// A missing gravity becomes -1, which apply skips.
			this.gravity = this.convertGravity(json.getString(GRAVITY));
		} catch (JSONException e) {
			gravity = -1;
		}
	}
	
	/**
	 * Unlike copyStyle, this also copies text and gravity.
	 */
	public TextViewBehavior(TextViewBehavior behavior) {
		super(behavior);
		this.textColor = behavior.textColor;
		this.textSize = behavior.textSize;
		this.styleBold = behavior.styleBold;
		this.style = behavior.style;
		this.fontFamily = behavior.fontFamily;
		this.gravity = behavior.gravity;
		this.text = behavior.text;
	}
	
	@Override
	public boolean apply(View... views) {
		if(!super.apply(views)){
			return false;
		}
		for(View view:views){
			// Views that are not TextViews are skipped without failing the call.
			if(!(view instanceof TextView) && !(view instanceof Button)){
				continue;
			}
			TextView textView = (TextView) view;
			if(gravity != -1){
				textView.setGravity(gravity);
			}
				
			if(text != null){
				// "<b>Hi</b>" or "<font ...>" goes through Html.fromHtml. Other text with "<",
				// such as "<a href='x'>Go</a>", becomes a spannable with LinkMovementMethod so its
				// spans receive taps. Text without "<" is still HTML-parsed, so entities such as
				// &amp; are decoded.
				if(text.contains("<")){
					if(text.contains("<b") || text.contains("<f")){
						textView.setText(Html.fromHtml(text));
					}else{
						textView.setText(makeSpannable(text));
						textView.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}else{
					textView.setText(Html.fromHtml(text));
				}
			}
			if(textColor != null){
				textView.setTextColor(textColor);
			}
			
			// 0 (absent from JSON) and -1 (text-only constructor) keep the view's size;
			// TextView.setTextSize reads the value in sp.
			if(textSize != 0 && textSize != -1){
				textView.setTextSize(textSize);
			}
			
			// Always set, so views without a font family get monospace in the stored style.
			textView.setTypeface(this.getTypeFace());
			
		}
		return true;
	}
	
	/**
	 * The family is looked up by name with the stored style; an empty or null family falls back to
	 * monospace with the same style.
	 */
	protected Typeface getTypeFace(){
		if(fontFamily != null && fontFamily.length() > 0){
			return Typeface.create(this.fontFamily, style);
		}
		return Typeface.create(Typeface.MONOSPACE, style);
	}
	
	// replaces <a href> tags with their text and marks that text as clickable
	private SpannableString makeSpannable(String possibleLinkText){
		// Group 1 is the href of word characters, dots, colons, slashes and hyphens; group 2 is
		// link text holding no '<', '>', '^' or '.'.
		Pattern pattern = Pattern.compile("<a href=[\\\"']([\\.^>^<\\w:/-]*)[\\\"']>([^>^<.]*)</a>");
		String out = possibleLinkText;
		Matcher matcher = pattern.matcher(possibleLinkText);
		// The first pass strips the tags; the second reruns the pattern on the original text to
		// place spans. For example, "Tap <a href='x'>here</a> now" becomes "Tap here now" with a
		// span over 4 to 8. indexOf places each span on the first occurrence of its text.
		while(matcher.find()){
			out = out.replace(matcher.group(0), matcher.group(2));
		}
		SpannableString spannable = new SpannableString(out);
		matcher = pattern.matcher(possibleLinkText);
		
		while(matcher.find()){
			final int start = out.indexOf(matcher.group(2));
			spannable.setSpan(new ClickableSpan(){
				@Override
				public void onClick(View widget) {
				}
			}, start, start+matcher.group(2).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return spannable;
	}
	
	private SpannableString makeBluish(String possibleLinkText){
		Pattern pattern = Pattern.compile("\\[([\\sa-zA-Z]+)\\]");
		String out = possibleLinkText;
		Matcher matcher = pattern.matcher(possibleLinkText);
		while(matcher.find()){
			out = out.replace(matcher.group(0), matcher.group(2));
		}
		SpannableString spannable = new SpannableString(out);
		matcher = pattern.matcher(possibleLinkText);
		
		while(matcher.find()){
			out.indexOf(matcher.group(2));
		}
		return spannable;
	}
	
	/**
	 * Copies colour, size, family, style and bold flag, but neither text nor gravity.
	 */
	public void copyStyle(TextViewBehavior behavior){
		super.copyStyle(behavior);
		this.textColor = behavior.textColor;
		this.textSize = behavior.textSize;
		this.fontFamily = behavior.fontFamily;
		this.style = behavior.style;
		this.styleBold = behavior.styleBold;
	}
	
	public String getText() {
		return text;
	}

	/**
	 * toString drops any spans, keeping only the characters.
	 */
	public TextViewBehavior setText(Spanned spanned) {
		this.text = spanned.toString();
		return this;
	}

	public TextViewBehavior setText(String text) {
		this.text = text;
		return this;
	}

	public Integer getTextColor() {
		return textColor;
	}

	public void setTextColor(Integer textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Matching ignores case. null gives NORMAL, and any other name, such as "600", gives -1, which
	 * reaches Typeface.create unchanged.
	 */
	public void setStyle(String style) {
		if(style == null){
			this.style  = Typeface.NORMAL;
			return;
		}
		if(style.equalsIgnoreCase("bold")){
			this.style  = Typeface.BOLD;
		}else if(style.equalsIgnoreCase("normal")){
			this.style  = Typeface.NORMAL;
		}else if(style.equalsIgnoreCase("italic")){
			this.style  = Typeface.ITALIC;
		}else{
			this.style  = -1;
		}
	}

	/**
	 * Only the first letter decides: "Left" gives LEFT, "both" gives BOTTOM, and "center" or "xyz"
	 * gives CENTER. A null argument throws NullPointerException.
	 */
	public void setGravity(String gravity) {
		gravity = gravity.toLowerCase();
		if(gravity.startsWith("l")){
			this.gravity  = Gravity.LEFT;
		}else if(gravity.startsWith("r")){
			this.gravity  = Gravity.RIGHT;
		}else if(gravity.startsWith("t")){
			this.gravity  = Gravity.TOP;
		}else if(gravity.startsWith("b")){
			this.gravity  = Gravity.BOTTOM;
		}else{
			this.gravity  = Gravity.CENTER;
		}
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}


	public boolean isStyleBold() {
		return styleBold;
	}

	/**
	 * Keeps style in step with the flag, so passing false also turns an italic style back to
	 * NORMAL.
	 */
	public TextViewBehavior setStyleBold(boolean styleBold) {
		this.styleBold = styleBold;
		if(styleBold){
			style = Typeface.BOLD;
		}else{
			style = Typeface.NORMAL;
		}
		return this;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
	
	public Drawable getBackgroundDrawable() {
		return backgroundDrawable;
	}
	
	public TextViewBehavior setBackgroundDrawable(Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
		return this;
	}
	
	public int getGravity() {
		return gravity;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	@Override
	public TextViewBehavior clone(){
		return new TextViewBehavior(this);
	}
}
