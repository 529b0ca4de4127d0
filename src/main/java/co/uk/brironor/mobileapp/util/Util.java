package co.uk.brironor.mobileapp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.model.campaign.CampaignItemType;
import co.uk.brironor.mobileapp.model.campaign.game.GameInfoContentItem;
import co.uk.brironor.mobileapp.model.campaign.news.News;
import co.uk.brironor.mobileapp.model.campaign.prizedraw.PrizeDraw;
import co.uk.brironor.mobileapp.model.campaign.promotion.Promotion;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.receiver.LocalNotificationReceiver;
import co.uk.brironor.mobileapp.theatre.TheatreServiceReceiver;
import co.uk.brironor.mobileapp.ui.campaign.CampaignContentFragment;
import co.uk.brironor.mobileapp.ui.campaign.CampaignNavigationFragment;
import co.uk.brironor.mobileapp.ui.campaign.game.GameFragment;
import co.uk.brironor.mobileapp.ui.campaign.news.NewsFragment;
import co.uk.brironor.mobileapp.ui.campaign.prizedraw.PrizeDrawFragment;
import co.uk.brironor.mobileapp.ui.campaign.promotion.PromotionFragment;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlertListener;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Static helpers shared by the whole app: XML lookups, dates, formatting, hashing, screen sizes,
 * dialogs, network checks and alarms.
 */
public class Util
{
    private static final String logTag = "Util";

    /**
     * Service calls in flight. The request layer increments it when a call starts and decrements
     * it when the call ends.
     */
    public static int activeCalls = 0;

    //THE ONE PROGRESS HUD ON SCREEN, NULL WHEN NONE
    private static Dialog progressHUD;

    /**
     * Stored lists are joined with a line break, which redemption tokens, tag URLs and prize-draw
     * ids never contain.
     */
    private static final String LIST_SEPARATOR = "\n";

    //WEB SERVICE DATE FORMAT
    private static final String WS_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /////////
    // XML //
    /////////

    /**
     * Parses XML text into a namespace-aware Document, so the "*" namespace lookups below match
     * prefixed tags. Whitespace between tags is dropped first, and comments are not kept, so every
     * child node of an element holding elements is itself an element.
     */
    public static Document getDocument(String xml) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setIgnoringComments(true);
        String compact = xml.trim().replaceAll(">\\s+<", "><");
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(compact)));
    }

    public static Document loadAssetDocument(Context context, String fileName) throws Exception
    {
        return getDocument(readStream(context.getAssets().open(fileName)));
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it; a null stream gives "".
     */
    public static String readStream(InputStream in) throws IOException
    {
        if (in == null)
        {
            return "";
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The first element below e, at any depth and in any namespace, with the given local name,
     * or null.
     */
    public static Element getFirstElement(Element e, String tag)
    {
        return (Element) e.getElementsByTagNameNS("*", tag).item(0);
    }

    /**
     * Text of the first element below e named tag, at any depth and in any namespace. Null when
     * there is no such element.
     */
    public static String getElementValue(Element e, String tag)
    {
        Element found = getFirstElement(e, tag);
        return found == null ? null : found.getTextContent();
    }

    public static String getElementValue(Element e, String tag, String defaultValue)
    {
        String value = getElementValue(e, tag);
        return value == null ? defaultValue : value;
    }

    /**
     * 0 when the element is missing or empty. Text that is not a number throws
     * NumberFormatException.
     */
    public static int getElementIntValue(Element e, String tag)
    {
        return getElementIntValue(e, tag, 0);
    }

    public static int getElementIntValue(Element e, String tag, int defaultValue)
    {
        String value = getElementValue(e, tag);
        return value == null || value.trim().length() == 0 ? defaultValue : Integer.parseInt(value.trim());
    }

    public static float getElementFloatValue(Element e, String tag)
    {
        return getElementFloatValue(e, tag, 0f);
    }

    public static float getElementFloatValue(Element e, String tag, float defaultValue)
    {
        String value = getElementValue(e, tag);
        return value == null || value.trim().length() == 0 ? defaultValue : Float.parseFloat(value.trim());
    }

    public static boolean getElementBooleanValue(Element e, String tag)
    {
        return getElementBooleanValue(e, tag, false);
    }

    /**
     * "true" (any case) and "1" are true, any other text is false. A missing or empty element
     * gives the default.
     */
    public static boolean getElementBooleanValue(Element e, String tag, boolean defaultValue)
    {
        String value = getElementValue(e, tag);
        if (value == null || value.trim().length() == 0)
        {
            return defaultValue;
        }
        return value.trim().equalsIgnoreCase("true") || value.trim().equals("1");
    }

    /**
     * The element text parsed with pattern in the device time zone. The default is returned when
     * the element is missing or its text does not parse.
     */
    public static Date getElementDateValue(Element e, String tag, String pattern, Date defaultValue)
    {
        String value = getElementValue(e, tag);
        if (isNullOrEmpty(value))
        {
            return defaultValue;
        }
        try
        {
            return new SimpleDateFormat(pattern).parse(value.trim());
        }
        catch (ParseException ex)
        {
            return defaultValue;
        }
    }

    /**
     * Like getElementValue, but only the direct children of e are searched. Null when absent.
     */
    public static String getChildElementValue(Element e, String tag)
    {
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(localName(child)))
            {
                return child.getTextContent();
            }
        }
        return null;
    }

    public static String getChildElementValue(Element e, String tag, String defaultValue)
    {
        String value = getChildElementValue(e, tag);
        return value == null ? defaultValue : value;
    }

    /**
     * Maps the local name of each child of the first elementName element in rawXml to its text.
     * A missing element throws.
     */
    public static HashMap<String, String> xmlToHashMap(String elementName, String rawXml) throws Exception
    {
        HashMap<String, String> map = new HashMap<>();
        Element element = getFirstElement(getDocument(rawXml).getDocumentElement(), elementName);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                map.put(localName(child), child.getTextContent());
            }
        }
        return map;
    }

    private static String localName(Node node)
    {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /////////////
    // STRINGS //
    /////////////

    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.length() == 0;
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean isStringsEqual(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isValidEmail(String email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Null or empty text gives a new empty list. The list is always mutable.
     */
    public static List<String> stringToList(String value)
    {
        if (isNullOrEmpty(value))
        {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(value.split(LIST_SEPARATOR, -1)));
    }

    public static String listToString(List<String> list)
    {
        return TextUtils.join(LIST_SEPARATOR, list);
    }

    /**
     * Wraps text greedily by words into lines no wider than widthPx, as measured by paint. Line
     * breaks in the text start a new line.
     */
    public static List<String> splitWordsIntoStringsThatFit(String text, int widthPx, Paint paint)
    {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1))
        {
            String line = "";
            for (String word : paragraph.split(" "))
            {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && paint.measureText(candidate) > widthPx)
                {
                    lines.add(line);
                    line = word;
                }
                else
                {
                    line = candidate;
                }
            }
            lines.add(line);
        }
        return lines;
    }

    /**
     * Appends the EAN/GTIN check digit: from the rightmost digit the weights alternate 3 and 1,
     * and the check digit brings the sum up to a multiple of 10. For example "400638133393" gives
     * "4006381333931". Null or text that is not all digits comes back unchanged.
     */
    public static String addBarcodeCheckDigit(String code)
    {
        if (code == null || !code.matches("\\d+"))
        {
            return code;
        }
        int sum = 0;
        for (int i = 0; i < code.length(); i++)
        {
            int digit = code.charAt(code.length() - 1 - i) - '0';
            sum += (i % 2 == 0) ? digit * 3 : digit;
        }
        return code + ((10 - sum % 10) % 10);
    }

    ///////////
    // DATES //
    ///////////

    public static String dateToString(Date date, String pattern)
    {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * A failed parse gives the epoch instant, so callers that only keep times after it drop the
     * value.
     */
    public static Date stringToDate(String value, String pattern)
    {
        try
        {
            return new SimpleDateFormat(pattern).parse(value);
        }
        catch (Exception ex)
        {
            Logger.e(logTag, "Failed to parse date " + value, ex);
            return new Date(0);
        }
    }

    /**
     * The web-service date text, e.g. 2024-03-05T14:05:09, in the device time zone.
     */
    public static String getDateString(long millis)
    {
        return getDateString(millis, WS_DATE_FORMAT);
    }

    public static String getDateString(long millis, String pattern)
    {
        return dateToString(new Date(millis), pattern);
    }

    /**
     * Parses a web-service date. A fraction or zone after the time (from the first '.', '+' or
     * 'Z' after the 'T') is cut off first, so "2024-03-05T14:05:09.123Z" reads as 14:05:09 in the
     * device time zone.
     */
    public static Date parseWSDate(String value) throws ParseException
    {
        int timePos = value.indexOf('T');
        if (timePos != -1)
        {
            for (int i = timePos; i < value.length(); i++)
            {
                char c = value.charAt(i);
                if (c == '.' || c == '+' || c == 'Z')
                {
                    value = value.substring(0, i);
                    break;
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat(WS_DATE_FORMAT);
        format.setLenient(false);
        return format.parse(value);
    }

    public static boolean isSameDay(Date a, Date b)
    {
        Calendar first = Calendar.getInstance();
        first.setTime(a);
        Calendar second = Calendar.getInstance();
        second.setTime(b);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when text parses strictly with pattern and the date lies between min and max,
     * inclusive. Text that does not parse is not valid.
     */
    public static boolean isDateValid(String text, String pattern, Date min, Date max)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try
        {
            Date date = format.parse(text);
            return !date.before(min) && !date.after(max);
        }
        catch (ParseException ex)
        {
            return false;
        }
    }

    /**
     * Moves a reminder into the sociable hours of its day. With atStartOfHours false the time of
     * day is clamped between SOCIABLE_HOURS_MIN and SOCIABLE_HOURS_MAX o'clock, so it may move
     * earlier. With atStartOfHours true the reminder is set to SOCIABLE_HOURS_MIN o'clock, which
     * is why a prize-draw end at that hour or later is first moved to the next day.
     */
    public static Date dateToSociableHours(Date date, boolean atStartOfHours)
    {
        Date earliest = atHour(date, Constants.SOCIABLE_HOURS_MIN);
        Date latest = atHour(date, Constants.SOCIABLE_HOURS_MAX);
        if (atStartOfHours || date.before(earliest))
        {
            return earliest;
        }
        return date.after(latest) ? latest : new Date(date.getTime());
    }

    //THE SAME DAY AS date, AT hour O'CLOCK
    private static Date atHour(Date date, int hour)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Month header text, e.g. "March 2025".
     */
    public static String getMonthString(Date date)
    {
        return dateToString(date, "MMMM yyyy");
    }

    /////////////
    // NUMBERS //
    /////////////

    /**
     * Pound sign and two decimals: 12.5 gives "£12.50".
     */
    public static String formatCurrency(float value)
    {
        return "£" + new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.UK)).format(value);
    }

    /**
     * Grouped, e.g. 1234 gives "1,234".
     */
    public static String formatInt(int value)
    {
        return NumberFormat.getNumberInstance(Locale.UK).format(value);
    }

    /**
     * A whole number loses its decimals, 12.0 gives "12"; otherwise up to two decimals, 12.5
     * gives "12.5".
     */
    public static String formatNumberRemoveDecimals(float value)
    {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.UK)).format(value);
    }

    /////////////
    // HASHING //
    /////////////

    /**
     * SHA-256 over the UTF-8 bytes of the values joined in order (a null value counts as ""),
     * followed by Constants.HASH_SALT, as lowercase hex.
     */
    public static String getHash(String... values)
    {
        StringBuilder text = new StringBuilder();
        for (String value : values)
        {
            if (value != null) text.append(value);
        }
        text.append(Constants.HASH_SALT);

        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (Exception ex)
        {
            // SHA-256 is always present on Android.
            throw new IllegalStateException(ex);
        }
    }

    ////////////
    // SCREEN //
    ////////////

    public static float dpToPx(Context context, int dp)
    {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int pxToDp(Context context, int px)
    {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static float getScreenWidthDp(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density;
    }

    public static float getScreenHeightDp(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }

    public static int getScreenWidthPx(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in px of text laid out at textSizeSp within widthPx less the left and right padding,
     * plus the top and bottom padding. Paddings are in px.
     */
    public static int getTextHeight(Context context, CharSequence text, int textSizeSp, int widthPx, Typeface typeface,
                                    int paddingTop, int paddingBottom, int paddingLeft, int paddingRight)
    {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, context.getResources().getDisplayMetrics()));
        paint.setTypeface(typeface);
        int width = Math.max(0, widthPx - paddingLeft - paddingRight);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getHeight() + paddingTop + paddingBottom;
    }

    ///////////////
    // RESOURCES //
    ///////////////

    public static int getColor(Context context, int colorRes)
    {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes)
    {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static String getVersionNumber(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            return "";
        }
    }

    ////////
    // UI //
    ////////

    /**
     * Shows a modal spinner that the user cannot cancel. Only one is shown at a time: while one
     * is up, further calls do nothing.
     */
    public static void showProgressHUD(Context context)
    {
        if (progressHUD != null && progressHUD.isShowing())
        {
            return;
        }
        progressHUD = new Dialog(context);
        progressHUD.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressHUD.setCancelable(false);
        progressHUD.setContentView(new ProgressBar(context));
        progressHUD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressHUD.show();
    }

    /**
     * Safe to call when nothing is shown or the HUD's activity has gone.
     */
    public static void hideProgressHUD()
    {
        if (progressHUD == null)
        {
            return;
        }
        try
        {
            progressHUD.dismiss();
        }
        catch (IllegalArgumentException ex)
        {
            // The window was already detached with its activity
            Logger.w(logTag, "Progress HUD already detached", ex);
        }
        progressHUD = null;
    }

    public static void showPopupMessage(Context context, String title, String message, String buttonText)
    {
        showPopupMessage(context, title, message, buttonText, null, null, true, null, null);
    }

    public static void showPopupMessage(Context context, String title, String message, String positiveText,
                                        String negativeText, String neutralText, boolean cancelable,
                                        DialogInterface.OnClickListener onClickListener)
    {
        showPopupMessage(context, title, message, positiveText, negativeText, neutralText, cancelable, onClickListener, null);
    }

    /**
     * Shows a GameAlert with the positive, negative and neutral labels in that order; a null
     * label gives no button. A tap reports DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL (with a null dialog), then the dismiss. GameAlert can always be closed, so
     * when cancelable is false a close shows the alert again until a button is tapped.
     */
    public static void showPopupMessage(final Context context, String title, String message, String positiveText,
                                        String negativeText, String neutralText, final boolean cancelable,
                                        final DialogInterface.OnClickListener onClickListener,
                                        final DialogInterface.OnDismissListener onDismissListener)
    {
        final int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };
        final GameAlert alert = new GameAlert(title, message, positiveText, negativeText, neutralText);
        alert.setGameAlertListener(new GameAlertListener()
        {
            @Override
            public void buttonClicked(int i, String buttonLabel)
            {
                if (onClickListener != null) onClickListener.onClick(null, buttons[i]);
                if (onDismissListener != null) onDismissListener.onDismiss(null);
            }

            @Override
            public void shareClicked()
            {
            }

            @Override
            public void cancelled()
            {
                if (!cancelable)
                {
                    alert.show(context);
                    return;
                }
                if (onDismissListener != null) onDismissListener.onDismiss(null);
            }
        });
        alert.show(context);
    }

    public static void hideKeyboard(Activity activity)
    {
        View view = activity.getCurrentFocus();
        if (view == null)
        {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Animates the view open to its content height, then leaves it at WRAP_CONTENT.
     */
    public static void expand(View view)
    {
        View parent = (View) view.getParent();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(view, view.getMeasuredHeight(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Animates the view closed, leaving it at height 0.
     */
    public static void collapse(View view)
    {
        animateHeight(view, 0, 0);
    }

    private static void animateHeight(final View view, int targetHeight, final int endHeight)
    {
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), targetHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = endHeight;
                view.setLayoutParams(params);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * The Universal Image Loader, set up on first use with memory and disk caching.
     */
    public static ImageLoader getImageLoader(Context context)
    {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
        {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options).build());
        }
        return imageLoader;
    }

    /**
     * An ACTION_SEND intent with the subject, the share text followed by the url, and a
     * screenshot of the activity saved to the media store. Without a screenshot the text alone is
     * shared.
     */
    public static Intent getScreenshotShareIntent(Activity activity, String subject, String shareText, String url)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, (isNullOrEmpty(shareText) ? "" : shareText + " ") + url);

        try
        {
            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screenshot));
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), screenshot, subject, shareText);
            if (path != null)
            {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            }
        }
        catch (Exception ex)
        {
            Logger.e(logTag, "Failed to save screenshot", ex);
        }
        return intent;
    }

    /////////////
    // NETWORK //
    /////////////

    /**
     * True when a network is connected. When it is not and showMessage is true, the no-network
     * error is shown.
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();

        if (!available && showMessage)
        {
            ErrorManager.displayError(context, GameError.ERR_GENERIC_NO_NETWORK);
        }
        return available;
    }

    /**
     * Opens url with ACTION_VIEW. An empty url, or one that nothing can open, shows the invalid
     * URL error.
     */
    public static void browseUrl(Context context, String url)
    {
        if (isNullOrEmpty(url))
        {
            ErrorManager.displayError(context, GameError.ERR_CMS_INVALID_URL);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex)
        {
            Logger.e(logTag, "No activity to open " + url, ex);
            ErrorManager.displayError(context, GameError.ERR_CMS_INVALID_URL);
        }
    }

    ////////////
    // ALARMS //
    ////////////

    /**
     * Starts a daily alarm on TheatreServiceReceiver, or cancels it. The stored preference is the
     * caller's.
     */
    public static void setTheatreDownloadAlarm(Context context, boolean enabled)
    {
        Intent intent = new Intent(context, TheatreServiceReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (enabled)
        {
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pending);
        }
        else
        {
            alarmManager.cancel(pending);
        }
    }

    /**
     * Enables LocalNotificationReceiver, the boot receiver, while a stored local notification can
     * still be shown (its fire date is less than NOTIFICATION_TOLERANCE past), and disables it
     * otherwise. When the store cannot be read the setting is left as it is.
     */
    public static void manageBootBroadcastReceiver(Context context)
    {
        boolean pending = false;
        GameDataProvider provider = new GameDataProvider(context);
        try
        {
            provider.open();
            long now = System.currentTimeMillis();
            for (LocalNotification notification : provider.getLocalNotifications())
            {
                if (notification.getFireDate() != null
                        && notification.getFireDate().getTime() + Constants.NOTIFICATION_TOLERANCE > now)
                {
                    pending = true;
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.e(logTag, "Failed to read local notifications", ex);
            return;
        }
        finally
        {
            provider.close();
        }

        ComponentName receiver = new ComponentName(context, LocalNotificationReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(receiver,
                pending ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    //////////////
    // CAMPAIGN //
    //////////////

    /**
     * Builds the content model named by the element's Type. A campaign, unknown or missing type
     * gives null.
     */
    public static CampaignContentItemBase createCampaignContentItem(Element element)
    {
        CampaignItemType type = CampaignItemType.fromString(getElementValue(element, "Type"));
        if (type == null)
        {
            return null;
        }
        switch (type)
        {
            case GAMEINFO:
                return new GameInfoContentItem(element);
            case PRIZEDRAW:
                return new PrizeDraw(element);
            case NEWS:
                return new News(element);
            case PROMOTION:
                return new Promotion(element);
            default:
                return null;
        }
    }

    /**
     * The fragment that shows the item, with the item in its arguments under the fragment's own
     * key. Null for any other item.
     */
    public static CampaignContentFragment createCampaignFragment(CampaignContentItemBase item)
    {
        CampaignContentFragment fragment;
        String key;
        if (item instanceof GameInfoContentItem)
        {
            fragment = new GameFragment();
            key = GameFragment.ARG_KEY_GAME_INFO;
        }
        else if (item instanceof PrizeDraw)
        {
            fragment = new PrizeDrawFragment();
            key = PrizeDrawFragment.ARG_KEY_PRIZE_DRAW;
        }
        else if (item instanceof News)
        {
            fragment = new NewsFragment();
            key = NewsFragment.ARG_KEY_NEWS;
        }
        else if (item instanceof Promotion)
        {
            fragment = new PromotionFragment();
            key = PromotionFragment.ARG_KEY_PROMOTION;
        }
        else
        {
            return null;
        }

        Bundle args = new Bundle();
        args.putParcelable(key, item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Navigates from the given fragment to the item's fragment. False when the item cannot be
     * shown.
     */
    public static boolean showCampaignItem(CampaignContentItemBase item, CampaignNavigationFragment from)
    {
        CampaignContentFragment fragment = createCampaignFragment(item);
        if (fragment == null)
        {
            return false;
        }
        from.getFragmentListener().navigateToNextFragment(from, fragment, fragment.getClass().getSimpleName() + item.getMainTitle());
        return true;
    }
}
