/*
 * Shows a local HTML file in a full-screen WebView with a close button over its top-left corner,
 * and turns link taps inside the page into ad actions reported to an ADActionListener. Each
 * non-empty navigation is cancelled and posted to a Handler. The Handler merges the tapped URL
 * with the action type and URL from the host activity, then launches an app, reports an action, or
 * loads the URL into the same WebView. The host must implement PlayInfoProvider, which is checked
 * at attach time. The Handler, WebView and close button exist only after onCreateView, which
 * loadUrl and scheduleCheck depend on; onDestroy clears queued messages before tearing the WebView
 * down.
 */
package com.dratevia.SDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ADFragment extends Fragment implements BooleanResultListener {

    private static final String TAG_NAME = "ContentValues";
    /**
     * -1 marks no configured action: the tap handler replaces it with the type derived from the
     * tapped URL, and handleActionType maps it to onActionFinish alone.
     */
    private int actionType = -1;
    private String actionURL, filePath;
    private boolean supportsIECShare;
    private WebView webView;
    private ImageView closeButton;
    private PlayInfoProvider host;
    private boolean videoTapped = false;
    private Activity activity = null;
    private Handler handler;
    private ADActionListener callback;
    /**
     * When true, the default branch of handleActionType and most branches of the delayed check in
     * scheduleCheck report nothing and load nothing; it is package-visible, so it can be set from
     * outside this class.
     */
    boolean actionHandled = false;
    /**
     * Cache of the host's action type and URL, filled on the first handled tap. Any type below -1,
     * such as the initial -999, means the host has not been asked yet. A null URL is asked for
     * again on each later tap until the host returns one.
     */
    private int pendingType = -999;
    private String pendingURL = null;
    /**
     * Close button size and margins in dp, turned into pixels with SdkUtils.dpToPx when the view
     * is built.
     */
    private static float closeButtonWidth = 34.666667f;
    private static float closeButtonHeight = 34.333333f;
    private static float closeButtonMarginTop = 5;
    private static float closeButtonMarginLeft = 5;
    public void setActivity(Activity activity) {
		this.activity = activity;
	}

    /**
     * Stores every value in the argument Bundle, which the platform keeps across fragment
     * re-creation; the keys must match the ones onCreate reads.
     */
    public static Fragment newInstance(String filePath, int iecOrientionType, int actionType, String actionURL, boolean isSupportIECShare) {
        ADFragment fragment = new ADFragment();
        Bundle args = new Bundle();
        args.putString("param1", filePath);
        args.putInt("iecOrientionType", iecOrientionType);
        args.putInt("actionType", actionType);
        args.putString("actionURL", actionURL);
        args.putBoolean("isSupportIECShare", isSupportIECShare);
        fragment.setArguments(args);
        return fragment;
    }

    public ADFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, fields keep their defaults: actionType -1, actionURL and filePath
        // null, supportsIECShare false. The containsKey checks leave those defaults in place when
        // a key was never put.
        if (getArguments() != null) {
            filePath = getArguments().getString("param1");
            if (getArguments().containsKey("actionType")) {
                actionType = getArguments().getInt("actionType", -1);
            }
            if (getArguments().containsKey("actionURL")) {
                actionURL = getArguments().getString("actionURL", null);
            }
            if (getArguments().containsKey("isSupportIECShare")) {
                supportsIECShare = getArguments().getBoolean("isSupportIECShare", false);
            }
        }
    }

    public void setCallback(ADActionListener listener) {
        this.callback = listener;
    }

    /**
     * Builds the Handler that receives tapped URLs from the WebViewClient; onCreateView passes the
     * current thread's looper, so handleMessage runs on the thread that built the view.
     */
    private void createHandler(Looper loop) {
        handler = new Handler(loop) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is always a non-empty URL string, since shouldOverrideUrlLoading sends
                // only non-empty URLs.
                String url = (String) msg.obj;
                int type = AppLauncher.getUrlType(url);

                if (pendingType < -1) {
                    pendingType = host.getActionType();
                }
                if (pendingURL == null) {
                    pendingURL = host.getActionURL();
                }
                // Host values override whatever was set before. If either is missing, the tapped
                // URL and its derived type take over and are written to the current ad item. For
                // example, a host giving -1 and an empty URL leaves actionURL equal to the tapped
                // URL and actionType equal to AppLauncher.getUrlType(url).
                actionType = pendingType;
                actionURL = pendingURL;
                if (actionType == -1 || TextUtils.isEmpty(actionURL)) {
                    actionURL = url;
                    actionType = type;
                    Centrixlink.sharedInstance().getCurrentAdItem().setActionType(actionType);
                    Centrixlink.sharedInstance().getCurrentAdItem().setActionUrl(actionURL);
                }
                // Type 3 first tries AppLauncher.launchApp. On failure it falls back to the tapped
                // URL and its type and dispatches those, so if getUrlType also returns 3, the
                // default branch of handleActionType runs, reporting a click and loading the URL
                // here.
                if (actionType == 3) {
                    if (AppLauncher.launchApp(actionURL)) {
                        if (callback != null) {
                            callback.onDeepLinkOpened();
                            callback.onActionFinish();
                        }
                    } else {
                        actionType = type;
                        actionURL = url;
                        Centrixlink.sharedInstance().getCurrentAdItem().setActionType(actionType);
                        Centrixlink.sharedInstance().getCurrentAdItem().setActionUrl(actionURL);
                        handleActionType(actionType);
                    }
                } else {
                    // Any other type is dispatched only when the type is 0 or more and the URL is
                    // non-empty; otherwise the listener just hears onActionFinish.
                    if (actionType > -1 && !TextUtils.isEmpty(actionURL)) {
                        handleActionType(actionType);
                    } else {
                        if (callback != null) {
                            callback.onActionFinish();
                        }
                    }
                }
            }
        };
    }

    /**
     * Maps a type to listener calls. -1 finishes; 0 reports a click when actionURL is non-empty,
     * then finishes; 1 reports onOpenMarket, then finishes. Every other value reports a click,
     * finishes and loads actionURL into this WebView unless actionHandled is set. Callers reach it
     * only with a non-empty actionURL, which the isEmpty call in case 0 relies on. Without a
     * listener, only the load in the default branch has any effect.
     */
    private void handleActionType(int type) {
        switch (type) {
            case -1:
                if (callback != null) {
                    callback.onActionFinish();
                }
                break;
            case 0:
                if (callback != null) {
                    if (!actionURL.isEmpty()) {
                        callback.onAdClick();
                    }
                    callback.onActionFinish();
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onOpenMarket();
                    callback.onActionFinish();
                }
                break;

            default:
                if (!actionHandled) {
                    if (callback != null) {
                        callback.onAdClick();
                        callback.onActionFinish();
                    }
                    if (!TextUtils.isEmpty(actionURL)) {
                        loadUrl(actionURL);
                    }
                }
                break;
        }
    }

    /**
     * Get the message handler
     */
    private Handler getHandler() {
        return handler;
    }

    /**
     * Load URL
     *
     * @param url
     */
    public void loadUrl(final String url) {
        if (null != webView) {
            handler.post(new Runnable() {
                public void run() {
                    if (closeButton.getVisibility() == View.GONE) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                    webView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // going to load new page/URL
                    try {
                        webView.loadUrl(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG_NAME, "onCreateView() called with: inflater = [" + inflater + "], container = ["
                + container + "], savedInstanceState = " + savedInstanceState + "]");
        // addView without params gives the child default RelativeLayout.LayoutParams, which is why
        // the cast below holds; that object is then changed in place to fill the parent.
        webView = new AdWebView(getActivity());
        // The Handler has to exist before the first page load, because shouldOverrideUrlLoading
        // reads it through getHandler.
        createHandler(Looper.myLooper());
        RelativeLayout rl = new RelativeLayout(getActivity());
        rl.addView(webView);
        RelativeLayout.LayoutParams relative = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        relative.height = ViewGroup.LayoutParams.MATCH_PARENT;
        relative.width = ViewGroup.LayoutParams.MATCH_PARENT;
        Logger.error(TAG_NAME, "isConsoleMessage failed: ");
        webView.setWebViewClient(new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload forwards to the String overload, so both API levels
                // share one handling path.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Logger.debug(TAG_NAME, "shouldOverrideUrlLoading() called with: view = [" + view
                        + "], url = [" + url + "]");
                // Returning true cancels the navigation, so the WebView never follows a link by
                // itself: the tapped URL goes to the Handler, and pages change only through
                // loadUrl. After onDestroy the Handler is null, so the tap is cancelled and
                // dropped. An empty URL is left to the WebView.
                Message message = new Message();
                if (url.length() > 0) {
                    message.obj = url;
                    Handler handler = getHandler();
                    if (null != handler)
                        handler.sendMessage(message);
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.error(TAG_NAME, "onReceivedError: " + description);
                // Only a failure of the URL currently held in actionURL closes the ad; errors for
                // other pages or resources are only logged.
                if (actionURL != null && failingUrl != null && actionURL.equals(failingUrl)) {
                    if (null != callback)
                        callback.onClose();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.error(TAG_NAME, "onReceivedError: " + error.toString());
                if (actionURL != null && request != null && request.getUrl().toString() != null && actionURL.equals(request.getUrl().toString())) {
                    if (null != callback)
                        callback.onClose();
                }

            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler sslHandler, SslError error) {
                // A page whose certificate fails is not loaded, and there is nothing to continue past.
                sslHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each finished page, automatic image loading is turned on if it was off,
                // and supportsIECShare is passed to the page's setEnableWXShare JavaScript
                // function, so pages opened later through loadUrl receive it too.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                view.loadUrl("javascript:setEnableWXShare(" + supportsIECShare + ")");
                Logger.debug(TAG_NAME, "onPageFinished() called with: view = [" + view + "], url = [" + url + "]");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        WebChromeClient wcc = new WebChromeClient();
        webView.setWebChromeClient(wcc);

        webView.loadUrl("file://" + filePath);

        // close Button
        closeButton = new ImageView(getActivity());
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setImageBitmap(SdkUtils.loadAssetBitmap(getActivity(), "cl_close_webview_60px.png"));
        rl.addView(closeButton);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        layoutParams.width = SdkUtils.dpToPx(getActivity(), closeButtonWidth);
        layoutParams.height =SdkUtils.dpToPx(getActivity(), closeButtonHeight);
        layoutParams.setMargins(SdkUtils.dpToPx(getActivity(), closeButtonMarginLeft),
                SdkUtils.dpToPx(getActivity(), closeButtonMarginTop),0,0);
        closeButton.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback)
                    callback.onClose();
            }
        });
        return rl;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG_NAME, "ADFragment onActivityCreated() called with: savedInstanceState = [" + savedInstanceState + "]");
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(TAG_NAME, "onAttach() called with: context = [" + context + "]");
        super.onAttach(context);
        if (context instanceof PlayInfoProvider) {
            host = (PlayInfoProvider) context;
        } else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // in M, onAttach(Context context) is also called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachHost(activity);
        }
    }

    // Same host check as onAttach(Context), used below API 23
    protected void attachHost(Context context) {

        Logger.debug(TAG_NAME, "onAttach() called with: context = [" + context + "]");
        if (context instanceof PlayInfoProvider) {
            host = (PlayInfoProvider) context;
        } else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG_NAME, "ADfragment onDestroy() called");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != webView) {

            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.debug(TAG_NAME, "onDetach() called");
        super.onDetach();
        // onDestroy has already cleared queued messages by this point, so no Handler callback
        // reads the cleared host.
        host = null;
    }

    @Override
    public void onResult(boolean result) {
        videoTapped = result;
    }

    /**
     * After 200 ms on the Handler, re-reads type and URL from the host, bypassing the pending
     * cache, and does nothing if the URL is null. Type 2 reports onOpenBrowser, 0 a click, and 1
     * onOpenMarket even when actionHandled is set. Any other value reports a click plus a load of
     * the URL. Each branch reports onActionFinish. It needs onCreateView to have built the
     * Handler, and a host still attached when the runnable runs.
     */
    public void scheduleCheck() {
        if (videoTapped) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    actionType = host.getActionType();
                    actionURL = host.getActionURL();
                    if (actionURL == null) {
                        return;
                    }
                    switch (actionType) {
                        case 2:
                            if (!actionHandled) {
                                if (null != callback) {
                                    callback.onOpenBrowser();
                                    callback.onActionFinish();
                                }
                            }
                            break;
                        case 0:
                            if (!actionHandled) {
                                if (null != callback) {
                                    callback.onAdClick();
                                    callback.onActionFinish();
                                }
                            }
                            break;
                        case 1:
                            if (null != callback)
                                callback.onOpenMarket();
                            if (null != callback) callback.onActionFinish();
                            break;
                        default:
                            if (!actionHandled) {
                                if (null != callback) callback.onAdClick();
                                if (null != callback) callback.onActionFinish();
                                if (!TextUtils.isEmpty(actionURL)) {
                                    loadUrl(actionURL);
                                }
                            }
                            break;
                    }
                }
            }, 200);
        }
    }

    /**
     * Implemented by the hosting activity to supply the current ad's action type and URL, which
     * the tap handler and scheduleCheck read.
     */
    public interface PlayInfoProvider {
        public String getActionURL();

        public int getActionType();
    }
}
