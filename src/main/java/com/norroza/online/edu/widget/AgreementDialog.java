/*
 * Shows an untitled dialog asking the user to accept the user agreement and privacy policies, with
 * a WebView previewing one document and a checkbox gating the agree button. onAttach stores the
 * Context that onCreateDialog uses to inflate the layout, build the Dialog and read strings, while
 * newInstance passes the "isReg" flag through arguments to choose the first page shown. Tapping a
 * highlighted phrase in the consent text loads the matching document into the same WebView. Button
 * taps go to the listener from setOnMessageDialogListener with type 1 for agree and 2 for
 * disagree, and setCanceledOnTouchOutside only takes effect if called before the dialog is
 * created.
 */
package com.norroza.online.edu.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norroza.online.edu.R;
import com.norroza.online.edu.utils.LanguageUtils;

import unnamed.ToastUtils;

/**
 * 用户协议与隐私政策确认弹窗
 */
public class AgreementDialog extends DialogFragment {
    private View rootView;
    private LayoutInflater inflater;
    private Context context;

    private Button disagreeButton;
    private TextView agreementText;
    private Button agreeButton;
    private AppCompatCheckBox checkBox;
    /**
     * Built in onCreateDialog and returned to DialogFragment; onDestroy dismisses it and clears
     * the reference.
     */
    private Dialog dialog;

    /**
     * Defaults to false, so the dialog ignores both outside touches and the back key unless this
     * is changed before onCreateDialog runs.
     */
    private boolean canceledOnTouchOutside = false;
    private OnMessageDialogListener listener = null;
    private WebView webView;
    /**
     * Read from the arguments; it chooses which document the WebView opens first.
     */
    private Boolean isReg;

    /**
     * Loaded when the user agreement phrase is tapped, or on open when isReg is true.
     */
    private String userAgreementUrl = "https://www.edu-platform.example/appstatic/help/userAgreement.html";

    /**
     * Loaded when the privacy phrase is tapped, or on open when isReg is false.
     */
    private String privacyUrl = "https://www.edu-platform.example/appstatic/help/Privacy.html";
 //青少年版本隐私政策
    private String minorsPrivacyUrl = "https://www.edu-platform.example/appstatic/help/MinorsPrivacyPolicy.html";

    /**
     * 获取 Context
     *
     * @param context {@link Context} 上下文
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so onCreateDialog can inflate views and resolve strings; the fragment lifecycle
        // runs onAttach before onCreateDialog.
        this.context = context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(context);
        this.dialog = new Dialog(context, R.style.dialog);
        rootView = inflater.inflate(R.layout.pop_agreement, null);

        disagreeButton = rootView.findViewById(R.id.btnDisAgree);
        agreeButton = rootView.findViewById(R.id.btnDiaOK);
        webView = rootView.findViewById(R.id.wvAgreement);
        agreementText = rootView.findViewById(R.id.tvAgreement);
        checkBox = rootView.findViewById(R.id.ckCheck);
        // Both buttons share one listener that branches on the view id.
        agreeButton.setOnClickListener(onClickListener);
        disagreeButton.setOnClickListener(onClickListener);

        Bundle args = getArguments();
        if (args != null) {
            // getBoolean yields false when the key is absent.
            this.isReg = args.getBoolean("isReg");
        }
        try {
            // Applies the saved locale before any string is read, so the consent text and the
            // phrases searched inside it come from the same language; a failure here aborts dialog
            // creation as an unchecked exception.
            LanguageUtils.updateLocale(context, LanguageUtils.getLocale(context));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String agreementStr = context.getString(R.string.checkAgreement);                   
        String userAgreement = context.getString(R.string.userAgreemntBook);               
        String privacyAgreement = context.getString(R.string.privacyAgreemntBook);
        String privacyAgreement2 = context.getString(R.string.privacyAgreemntBook2);
                      
        SpannableString span = new SpannableString(agreementStr);
        ForegroundColorSpan bSpan = new ForegroundColorSpan(Color.parseColor("#09AD85"));
        span.setSpan(bSpan, agreementStr.indexOf(userAgreement), agreementStr.indexOf(userAgreement) + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                webView.loadUrl(userAgreementUrl);
            }
        };
        // Tapping this range loads the user agreement into the dialog's own WebView rather than
        // leaving the dialog.
        span.setSpan(clickSpan, agreementStr.indexOf(userAgreement), agreementStr.indexOf(userAgreement) + userAgreement.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                               
        // Copying the previous SpannableString carries its spans along, so span3 ends up holding
        // all six colour and click spans.
        SpannableString span2 = new SpannableString(span);
        ForegroundColorSpan bSpan2 = new ForegroundColorSpan(Color.parseColor("#09AD85"));
        span2.setSpan(bSpan2, agreementStr.indexOf(privacyAgreement), agreementStr.indexOf(privacyAgreement) + privacyAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                webView.loadUrl(privacyUrl);
            }
        };
        span2.setSpan(clickSpan2, agreementStr.indexOf(privacyAgreement), agreementStr.indexOf(privacyAgreement) + privacyAgreement.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        //青少年隐私政策
        SpannableString span3 = new SpannableString(span2);
        ForegroundColorSpan bSpan3 = new ForegroundColorSpan(Color.parseColor("#09AD85"));
        // Third phrase, linked to the minors' privacy policy page.
        span3.setSpan(bSpan3, agreementStr.indexOf(privacyAgreement2), agreementStr.indexOf(privacyAgreement2) + privacyAgreement2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickSpan3 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                webView.loadUrl(minorsPrivacyUrl);
            }
        };
        span3.setSpan(clickSpan3, agreementStr.indexOf(privacyAgreement2), agreementStr.indexOf(privacyAgreement2) + privacyAgreement2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        agreementText.setText(span3);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the phrases would be
        // coloured but inert.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
         //webview初始化
        WebSettings settings = webView.getSettings();
        // Scripts must run for the style injection in onPageFinished to work.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);

//移除系统注入的 js 接口
        try{
            // Interfaces are removed by name; any failure is only logged so dialog creation
            // continues.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("accessibility");
        }catch (Exception e){
            e.printStackTrace();
        }

        //页面加载完成后注入缩小字体的样式
        WebViewClient client = new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes, a script waits 100 ms, then appends a style element
                // overriding font size, family and link styling for fixed class names used by
                // these documents.
                String jsForEvaluate = "(function(){setTimeout(function(){  var s = document.createElement('style');  s.id = 'shrink-large-fonts';  s.textContent = 'p.p2, p.p7, li.li6, span.s3, span.s4, span.s5 {  font: 20px Times !important;}p.p4, li.li5, span.s2, span.s6 {  font: 20px \\\"Songti SC\\\" !important;}span.s1 {  font: 23px \\\"Songti SC\\\" !important;}span.s6 {  color: #0000e9 !important;  text-decoration: underline !important;}p.p7 { min-height: 0 !important; }  ';document.head.appendChild(s);}, 100);})();";
                view.evaluateJavascript(jsForEvaluate, null);
            }
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancels on any certificate error, so the page is not loaded over that
                    // connection.
                    handler.cancel();
                }
        };
        webView.setWebViewClient(client);

        // 禁止访问本地文件
        settings.setAllowFileAccess(false); 
        // True opens the user agreement, false the privacy policy.
        if(isReg){
            webView.loadUrl(userAgreementUrl);
        }else {
            webView.loadUrl(privacyUrl);
        }
        webView.setWebChromeClient(new WebChromeClient());
 
        // Must precede setContentView, since window features can't be requested after content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The same flag drives DialogFragment's cancelable state, which covers the back key.
        setCancelable(canceledOnTouchOutside);

        dialog.setContentView(rootView);
        Window dialogWindow = dialog.getWindow();
        // Centres the window and sizes it to its content.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * Disagree is reported at once, while agree is reported only when the checkbox is ticked,
     * otherwise a toast asks the user to read and check; neither branch dismisses the dialog.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnDisAgree:
                    if(listener != null){
                        listener.onClick(disagreeButton, 2);
                    }
                    break;
                case R.id.btnDiaOK:
                    if (!checkBox.isChecked()) {
                        ToastUtils.showResToast(R.string.readAndCheck);
                        return;
                    }
                    if (listener != null) {
                        listener.onClick(agreeButton, 1);
                    }
                    break;
            }
        }
    };

    public static AgreementDialog newInstance(Boolean isReg) {
        AgreementDialog instance=new AgreementDialog();
        Bundle bundle=new Bundle();
        bundle.putBoolean("isReg", isReg);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Read only in onCreateDialog, so later calls do not affect a dialog already created.
     */
    public void setCanceledOnTouchOutside(boolean isCancel) {
        this.canceledOnTouchOutside = isCancel;
    }

    /**
     * 设置监听
     *
     * @param listener {@link OnMessageDialogListener} 回调接口
     */
    public void setOnMessageDialogListener(OnMessageDialogListener listener) {
        // May be null, in which case button taps report nothing.
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the host's state was saved,
        // at the risk of the add being lost on restore.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    public interface OnMessageDialogListener {
        /**
         * type is 1 for agree and 2 for disagree.
         */
        public void onClick(View view, int type);
    }

}
