/*
 * Text helpers for views and strings: selection-aware text color, choosing between plain text,
 * HTML and HTML with images for TextView and EditText, duration formatting, and extraction of
 * image and answer URLs. It also builds spans that style the first occurrence of a substring,
 * formats decimals, masks names and card numbers, and sets a right-side compound drawable. HTML
 * containing "<img" is handed to the shared EasyImageGetter instance; other text goes through
 * Html.fromHtml or setText. extractImageUrls falls back to parseAnswerUrls when no img tag is
 * present. The span helpers print their exceptions and return the text with whatever spans were
 * set before the failure.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.norroza.online.edu.R;
import com.norroza.online.edu.api.bean.response.AnswerBean;
import com.norroza.online.edu.utils.EasyImageGetter;
import com.norroza.online.edu.utils.GsonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * describe : 需要用到文字相关的都放在这里
 */
public class TextStyleUtils {

    public static void applySelectedTextColor(TextView tv, Context ctx) {
        //选中状态与未选中状态使用不同的字体颜色
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        // ColorStateList uses the color of the first state set that matches: unselected gives
        // base_text_color2, selected gives green_txt, and the empty set is the fallback.
        ColorStateList colorList = new ColorStateList(states, new int[]{
                ctx.getResources().getColor(R.color.base_text_color2), ctx.getResources().getColor(R.color.green_txt), ctx.getResources().getColor(R.color.base_text_color2)
        });
        tv.setTextColor(colorList);
    }

    /**
     * ctx is unused; HTML with images goes to setHtmlIntoTextView, and any other text is parsed as
     * HTML even when it holds no tags.
     */
    public static void setHtmlText(String text, TextView tv, Context ctx) {
        if (text.contains("<img")) {
            setHtmlIntoTextView(text, tv);
        } else {
            tv.setText(Html.fromHtml(text));
        }
    }


    //  自动为 tv 设置 文字或者 html  文本
    public static void setHtmlOrPlainText(String text, TextView tv) {
        // Text counts as HTML only when it both starts with '<' and ends with '>': <p>a</p> is
        // parsed, while a<b>b</b> is set verbatim.
        if(text.startsWith("<") && text.endsWith(">")){
            if (text.contains("<img")) {
                setHtmlIntoTextView(text, tv);
            } else {
                tv.setText(Html.fromHtml(text));
            }
        }else{
            tv.setText(text);
        }
    }

    //  自动为 et 设置 文字或者 html 文本
    public static void setHtmlOrPlainEditText(String text, EditText et) {
        // Follows the same rule as setHtmlOrPlainText, routed to the EditText loader.
        if(text.startsWith("<") && text.endsWith(">")){
            if (text.contains("<img")) {
                setHtmlIntoEditText(text, et);
            } else {
                et.setText(Html.fromHtml(text));
            }
        }else{
            et.setText(text);
        }
    }

    public static void setHtmlIntoEditText(String htmlContent, EditText tv) {
        if (htmlContent.contains("<img")) {
            // HTML with images is passed, together with the view, to the shared EasyImageGetter
            // instance.
            EasyImageGetter  easyImageGetter = EasyImageGetter.Companion.getInstance();
            easyImageGetter.loadHtml(htmlContent, tv);
        } else {
            tv.setText(Html.fromHtml(htmlContent));
        }
    }

    public static void setHtmlIntoTextView(String htmlContent, TextView tv) {
        if (htmlContent.contains("<img")) {
            EasyImageGetter  easyImageGetter = EasyImageGetter.Companion.getInstance();
            easyImageGetter.loadHtml(htmlContent, tv);
        } else {
            tv.setText(Html.fromHtml(htmlContent));
        }
    }

    public static String escapeQuotes(String json) {
        // Replaces each ASCII double quote with the full-width quote ”, so the result no longer
        // contains JSON string delimiters.
        return json.replaceAll("\"", "”");
    }

    public static String formatSecondsHms(Long seconds) {
        // Hours are not wrapped at 24: 3725 gives 01:02:05 and 90000 gives 25:00:00.
        Long hours = seconds / 60 / 60;
        Long minutes = (seconds / 60 % 60);
        Long secs = seconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    public static String formatMillisHms(Long millis) {
        // Milliseconds are truncated to whole seconds first, so 1999 ms shows as 00:00:01.
        Long seconds = millis / 1000;
        Long hours = seconds / 60 / 60;
        Long minutes = (seconds / 60 % 60);
        Long secs = seconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    public static String formatMillisAdaptive(Long millis) {
        Long seconds = millis / 1000;
        Long hours = seconds / 3600;
        Long minutes = seconds % 3600 / 60;
        Long secs = seconds % 60;
        // Below one hour the hours field is dropped: 125000 ms gives 02:05, and 3725000 ms gives
        // 01:02:05.
        if (seconds < 3600) {
            return String.format("%02d:%02d", minutes, secs);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }
    }

    public static String formatSecondsAdaptive(Long seconds) {
        Long hours = seconds / 3600;
        Long minutes = seconds % 3600 / 60;
        Long secs = seconds % 60;
        // Under 3600 seconds only minutes and seconds show: 59 gives 00:59, while 3600 gives
        // 01:00:00.
        if (seconds < 3600) {
            return String.format("%02d:%02d", minutes, secs);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }
    }

    public static String formatSecondsMinutes(int seconds) {
        // Minutes are not wrapped into hours, so 3725 seconds gives 62:05.
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Always shows three fields and gives the same result as formatMillisHms.
     */
    public static String formatMillisAlwaysHms(Long millis) {
        Long seconds = millis / 1000;
        Long hours = seconds / 3600;
        Long minutes = seconds % 3600 / 60;
        Long secs = seconds % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    public static ArrayList<String> extractImageUrls(String htmlContent) {
        ArrayList<String> urlList = new ArrayList<>();
        // Matches img tags in all-lower or all-upper case; group 2 holds the attributes up to the
        // first />, ></img> or >.
        String regStr = "<(img|IMG)(.*?)(/>|></img>|>)";
        Pattern pattern = Pattern.compile(regStr);
        Matcher matcher = pattern.matcher(htmlContent);
        if (matcher.find()) {
            do {
                String img = matcher.group(2);
                // Takes the first src value in single or double quotes, so <img src="a.png"/> adds
                // a.png; tags without a src are skipped.
                Matcher m = Pattern.compile("(src|SRC)=(\"|')(.*?)(\"|')").matcher(img);
                if (m.find()) {
                    urlList.add(m.group(3));
                }
            } while (matcher.find());
        } else {
            // The answer parser is tried only when the content has no img tag at all; tags that
            // lack a src give an empty list.
            urlList = parseAnswerUrls(htmlContent);
        }
        return urlList;
    }

    //从以 $# 分隔或 JSON 格式的答案中提取链接
    public static ArrayList<String> parseAnswerUrls(String answer) {
        ArrayList<String> resList = new ArrayList<>();
        // A "$#" separator is checked before JSON; pieces that are empty or lack "http" are
        // dropped, so httpA$#note$#httpB gives [httpA, httpB].
        if (answer.contains("$#")) {
            String[] urlList = answer.split("\\$#");
            for (int i = 0; i < urlList.length; i++) {
                if (!urlList[i].isEmpty())
                    if (urlList[i].contains("http")) {
                        resList.add(urlList[i]);
                    }
            }
        }else if(answer.startsWith("{")){
            try{
                // Lists are appended in the order images, videos, audio, texts; a parse failure or
                // a null list stops the appending, and entries already added are kept.
                AnswerBean answerBean = GsonUtil.fromJsonTyped(answer,AnswerBean.class);
                resList.addAll(answerBean.getImgs());
                resList.addAll(answerBean.getVideos());
                resList.addAll(answerBean.getAudio());
                resList.addAll(answerBean.getTxts());
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // Input with neither a separator nor a leading brace yields an empty list.
        return resList;
    }

    public static SpannableString highlightText(String srcContent, String subString, String colorHex, Float scale) {
        // Only the first occurrence is styled; when subString is absent, indexOf returns -1,
        // setSpan throws, and the text is returned unstyled.
        int startPosition = srcContent.indexOf(subString);
        SpannableString spannable = new SpannableString(srcContent);
        try {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(scale);
            // A color string that Color.parseColor rejects throws before any span is set, so
            // neither the size nor the color is applied.
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor(colorHex));
            spannable.setSpan(sizeSpan, startPosition, startPosition + subString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Copying keeps the size span already attached; the color span is then set on the copy
            // over the same range.
            spannable = new SpannableString(spannable);
            spannable.setSpan(color, startPosition, startPosition + subString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    public static SpannableString scaleText(String srcContent, String subString, Float scale) {
        int startPosition = srcContent.indexOf(subString);
        SpannableString spannable = new SpannableString(srcContent);
        try {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(scale);
            spannable.setSpan(sizeSpan, startPosition, startPosition + subString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    public static SpannableString colorText(String srcContent, String subString, String colorHex) {
        int startPosition = srcContent.indexOf(subString);
        SpannableString spannable = new SpannableString(srcContent);
        try {
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor(colorHex));
            spannable.setSpan(color, startPosition, startPosition + subString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannable;
    }

    public static SpannableString colorSpan(SpannableString spannableString, String subString, String colorHex) {
        int startPosition = spannableString.toString().indexOf(subString);
        // The copy leaves the caller's SpannableString untouched and keeps its existing spans, so
        // calls can be chained to color several substrings.
        spannableString = new SpannableString(spannableString);
        try {
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor(colorHex));
            spannableString.setSpan(color, startPosition, startPosition + subString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    public static SpannableString backgroundSpan(SpannableString spannableString, String subString, String colorHex) {
        // Uses the same first-occurrence lookup and copy as colorSpan, with a background color
        // instead of a text color.
        int startPosition = spannableString.toString().indexOf(subString);
        spannableString = new SpannableString(spannableString);
        try {
            BackgroundColorSpan color = new BackgroundColorSpan(Color.parseColor(colorHex));
            spannableString.setSpan(color, startPosition, startPosition + subString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    public static String formatFloatTwoDecimals(float number) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setMaximumFractionDigits(2);
        // Setting both the minimum and the maximum to 2 forces exactly two decimals: 3f gives 3.00
        // and 3.456f gives 3.46.
        df.setMinimumFractionDigits(2);
        return df.format(number);
    }

    //如果是整数显示整数，如果是小数，最多保留两位
    public static String formatFloatMinDecimals(float number) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setMaximumFractionDigits(2);
        // A minimum of 0 drops trailing zeros: 3f gives 3, and 2.5f gives 2.5.
        df.setMinimumFractionDigits(0);
        return df.format(number);
    }

    /**
     * Double counterpart of formatFloatTwoDecimals, with the same two fixed decimals.
     */
    public static String formatDoubleTwoDecimals(double number) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        return df.format(number);
    }

    public static String maskName(String name) {
        String first = "";
        // An empty name is returned unchanged.
        if (name.length() > 0) {
            first = name.substring(0, 1);
        } else {
            return name;
        }

        // Names of three or more characters keep the first and last: ABCD gives A*D. Names of one
        // or two keep only the first, so AB gives A*.
        if (name.length() >= 3) {
            String last = name.substring(name.length() - 1);
            return String.format("%s*%s", first, last);
        }
        return String.format("%s*", first);
    }

    public static String maskBankCard(String cardNumber) {
        // Input of eight or more characters keeps the first four and last four with padded stars
        // between: 1234567890123456 gives 1234   ****   ****   3456. Null or shorter input is
        // returned as is.
        if (cardNumber != null && cardNumber.length() >= 8) {
            String front = cardNumber.substring(0, 4);
            String back = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
            return String.format("%s   ****   ****   %s", front, back);
        }
        return cardNumber;
    }

    public static String maskIdCard(String cardNumber) {
        if (cardNumber != null && cardNumber.length() >= 8) {
            // Keeps three leading and four trailing characters: 12345678 gives 123****5678. Null
            // input, or input shorter than 8, is returned unchanged.
            String front = cardNumber.substring(0, 3);
            String back = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
            return String.format("%s****%s", front, back);
        }
        return cardNumber;
    }

    /**
     * Applies the same masking as maskIdCard to any string of eight or more characters.
     */
    public static String maskMiddleChars(String string) {
        if (string != null && string.length() >= 8) {
            String front = string.substring(0, 3);
            String back = string.substring(string.length() - 4, string.length());
            return String.format("%s****%s", front, back);
        }
        return string;
    }


    public static void setRightDrawable(TextView tv, int resId, Drawable right) {
        // resId only switches between clearing all compound drawables (0) and showing right; the
        // drawable itself comes from the caller.
        if (resId == 0) {
            tv.setCompoundDrawables(null, null, null, null);
        } else {
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size first.
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            tv.setCompoundDrawables(null, null, right, null);
        }
    }

}
