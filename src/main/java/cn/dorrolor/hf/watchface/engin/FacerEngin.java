/*
 * Renders a watch face described by a JSON widget list stored under the app's external "facer"
 * directory, drawing images, dynamic images, text and shapes onto a canvas each frame. createEngin
 * fixes the root directory and builds the DateTimeHelper, then resetEngin reads description.json
 * and watchface.json, builds the widget list and preloads drawables and custom typefaces into two
 * hash-keyed maps. onTimeUpdate copies the clock into fields, a battery broadcast updates the
 * battery fields, and drawWatchFace walks the widgets in list order. Positions, angles and texts
 * may hold #TAG# placeholders, which DateTimeHelper replaces from those fields before any
 * arithmetic is evaluated with Symbols. Coordinates are scaled by the canvas width over a 320-unit
 * design size.
 */
package cn.dorrolor.hf.watchface.engin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.util.Base64;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.json.JsonUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.BitmapUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.foxutils.tool.StreamUtils;
import cn.dorrolor.hf.entity.FacerDescription;
import cn.dorrolor.hf.entity.FacerWidget;
import cn.dorrolor.hf.entity.WatchFaceSettings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;
import org.keplerproject.luajava.LuaState;

/**
 * Draw helpers pass results through shared instance fields rather than return values; for example
 * calcImagePos reads x, y, width and height and writes left, top, right and bottom for the method
 * that called it.
 */
public class FacerEngin extends BasicWatchfaceEngin {
    public static final String TAG = "FoxClock-FacerEngin";
    /**
     * The face is laid out in a 320-unit design space, and drawWatchFace divides the canvas width
     * by this size to get mMultiplyFactor. Both sizes are 320, so round and square screens get the
     * same factor.
     */
    public static final float ROUND_SIZE = 320f;
    public static final float SQUARE_SIZE = 320f;

    private WatchFaceSettings watchFaceSettings;
    /**
     * Filled from description.json by resetEngin; its is_protected flag decides whether
     * watchface.json and every image file are read as Base64 text.
     */
    private FacerDescription facerDescription;
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Built by initFaceWidgetObject and only replaced when a non-empty JSON array is parsed; while
     * it is null drawWatchFace paints just the black background.
     */
    private FacerWidget facerWidget;
    private Context context;
    /**
     * Set by onApplyWindowInsets and read only on the first draw, to choose between ROUND_SIZE and
     * SQUARE_SIZE.
     */
    private boolean isRound = true;//手表是否是圆形
    private Paint mPaint;
    /**
     * Created only in createEngin, and every draw method uses it to turn coordinates, angles and
     * labels into values.
     */
    private DateTimeHelper dateTimeHelper;
    //私有临时的变量，防止过多的重复创建变量而生成的中间变量
    private int x, y,width,height,left,top,right,bottom,batteryStatus;
    /**
     * Scaled text size in drawText: a size of 20 at a factor of 1.25 gives 25 pixels.
     */
    private float tmpFloat;
    /**
     * tmpStr holds the coordinate or angle string being evaluated and is overwritten by each
     * evaluation; tmpText holds a label after tag substitution and case change.
     */
    private String tmpStr,tmpText;
    /**
     * Reported through getInteractiveUpdateMs as the frame interval, in milliseconds, for
     * interactive mode.
     */
    private int INTERACTIVE_UPDATE_RATE_MS = 1000;

    /**
     * All of these time fields stay 0 until onTimeUpdate first runs, and DateTimeHelper reads them
     * directly, so a tag parsed earlier sees hour 0 and, for DMMM, the month falls back to JAN.
     */
    private int mYear;//当前年份
    private int mMonth;//当前月份，1-12
    private int mDay;//当前第day天
    private int mWeek;//当前星期，0-6
    private int mHour;
    private int mHour12;//12小时制时间
    private int mMinute;
    private int mSecond;
    private int mMillionSeconds;
    /**
     * Created in the constructor and replaced on every onTimeUpdate; tags such as DW, Dw, DD, DIM,
     * DF and Dz read it directly instead of the copied fields.
     */
    private Calendar currentTime;

    /**
     * Guards the one-time computation of mMultiplyFactor in drawWatchFace; resetEngin does not
     * clear it, so a later change of canvas width or of isRound keeps the first factor.
     */
    private boolean isInit = false;
    private boolean enableSmoothRotate = false;//是否启用平滑指针
    /**
     * Set by onLowBitAmbientMode; it selects ambient images and low-power text colors, turns off
     * anti-aliasing, and skips shapes and image rotations marked low_power.
     */
    private boolean mLowPower = false;//表盘是否处于低功耗模式
    /**
     * Assigned once in createEngin from the app's external "facer" directory and kept on later
     * calls; resetEngin reads description.json and watchface.json from it.
     */
    private File rootDir;
    /**
     * Pixels per design unit. With a 400-pixel-wide canvas it is 400 / 320 = 1.25, so a widget at
     * x 160 is drawn at pixel 200.
     */
    private float mMultiplyFactor;

    /**
     * Battery percentage for the BLP and BLN tags; it reads 100 until the first
     * ACTION_BATTERY_CHANGED broadcast arrives.
     */
    private int battery=100;

    /**
     * Keeps the context for file directories, resources and receivers; because the Calendar exists
     * from here on, tags that read currentTime directly work even before the first onTimeUpdate.
     */
    public FacerEngin(Context context) {
        this.context = context;

        //在创建引擎时就完成时间的初始化
        currentTime = Calendar.getInstance();
    }

    /**
     * Records whether the screen is round; it only has an effect if called before the first
     * drawWatchFace, since the scale factor is fixed then.
     */
    @Override
    public void onApplyWindowInsets(boolean isRound) {
        this.isRound = isRound;
    }

    /**
     * Sets rootDir only when none is set yet, creates a fresh DateTimeHelper, and then loads the
     * face through resetEngin, which reads rootDir.
     */
    @Override
    public void createEngin() {
        if(rootDir==null){
            rootDir = context.getExternalFilesDir("facer");
        }
        dateTimeHelper = new DateTimeHelper();
        resetEngin();
    }

    /**
     * Reloads the face from disk: parses the description, reads and if needed Base64-decodes
     * watchface.json, rebuilds the widget list and refills the drawable and typeface caches. It
     * uses rootDir, so it follows createEngin; calling it again replaces the cached resources with
     * those named by the current files.
     */
    @Override
    public void resetEngin(){

        // The Paint is created once and reused by every frame; drawText and drawShape reset it
        // before each use.
        if (mPaint == null) {
            mPaint = new Paint();
        }

        //解析description.json文件
        File descriptionFile = new File(rootDir,"description.json");
         facerDescription = JsonUtils.parseFrom(descriptionFile,FacerDescription.class);

        //读取watchface.json文件
        File watchJsonFile = new File(rootDir,"watchface.json");
        byte[] data = StreamUtils.readFrom(watchJsonFile);

        String watchJson = "";
        // Protected faces store watchface.json as Base64 and pass through
        // StreamUtils.base64Decode; plain faces are read as UTF-8, a charset every Java platform
        // supports, so the catch is not expected to run and watchJson would otherwise stay "".
        if(facerDescription.is_protected){
            watchJson = StreamUtils.base64Decode(data);
        }else {
            try {
                watchJson = new String(data,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


        // The caches below are rebuilt only when the list holds widgets; with an empty list the
        // maps keep whatever an earlier reset put in them.
        initFaceWidgetObject(watchJson);
        if (facerWidget != null && !CollectionUtils.isEmpty(facerWidget.widgets)) {

            //处理drawable集合
            if (drawableMap == null) {
                // Maps are cleared rather than replaced on a reset; keys are asset hashes, so
                // widgets naming the same hash share one entry.
                drawableMap = new HashMap<>();
            } else {
                drawableMap.clear();
            }

            //处理typefaceMap集合
            if (typefaceMap == null) {
                typefaceMap = new HashMap<>();
            } else {
                typefaceMap.clear();
            }

            //初始化完成后，开始解析每一个widget元素
            for (FacerWidget.BaseWidget widget : facerWidget.widgets) {
                //圆形和方形的素材都先全部加载
                if (widget instanceof FacerWidget.DynamicImageWidget) {
                    // All four variants, round and square, normal and ambient, are loaded whatever
                    // isRound says, because drawDynamicImage picks among them per frame by
                    // mLowPower and falls back from square to round.
                    FacerWidget.DynamicImageWidget dynamicImageWidget = (FacerWidget.DynamicImageWidget) widget;
                    Drawable d;
                    // A variant whose image cannot be decoded is stored as null, since
                    // loadResource returns its null default; a lookup then yields null and drawing
                    // treats it as missing.
                    if (!StringUtils.isEmpty(dynamicImageWidget.hash_round)) {
                        d = loadResource(dynamicImageWidget.hash_round, null);
                        drawableMap.put(dynamicImageWidget.hash_round, d);
                    }

                    if (!StringUtils.isEmpty(dynamicImageWidget.hash_round_ambient)) {
                        d = loadResource(dynamicImageWidget.hash_round_ambient, null);
                        drawableMap.put(dynamicImageWidget.hash_round_ambient, d);
                    }

                    if (!StringUtils.isEmpty(dynamicImageWidget.hash_square)) {
                        d = loadResource(dynamicImageWidget.hash_square, null);
                        drawableMap.put(dynamicImageWidget.hash_square, d);
                    }

                    if (!StringUtils.isEmpty(dynamicImageWidget.hash_square_ambient)) {
                        d = loadResource(dynamicImageWidget.hash_square_ambient, null);

                        drawableMap.put(dynamicImageWidget.hash_square_ambient, d);
                    }
                }
                else if (widget instanceof FacerWidget.ImageWidget) {
                    FacerWidget.ImageWidget imageWidget = (FacerWidget.ImageWidget) widget;
                    if (!StringUtils.isEmpty(imageWidget.hash)) {
                        Drawable d = loadResource(imageWidget.hash, null);
                        drawableMap.put(imageWidget.hash, d);
                    }
                }
                else if (widget instanceof FacerWidget.TextWidget) {
                    FacerWidget.TextWidget textWidget = (FacerWidget.TextWidget) widget;
                    // Only widgets with the custom font family load a file, named by font_hash
                    // inside "facer/fonts"; a missing file leaves no entry, so drawText keeps the
                    // Paint's default typeface.
                    if (textWidget.font_family == FacerWidget.TextWidget.FONT_CUSTOM) {
                        if (!StringUtils.isEmpty(textWidget.font_hash)) {
                            File file = new File(context.getExternalFilesDir("facer/fonts"), textWidget.font_hash);
                            if (file.exists()) {
                                Typeface typeface = Typeface.createFromFile(file);
                                typefaceMap.put(textWidget.font_hash, typeface);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns the decoded JSON array into typed widget objects in array order, which becomes the
     * drawing order; entries whose "type" is not image, dynamic_image, text or shape are skipped.
     */
    private void initFaceWidgetObject(String watchJson) {
        FLog.d(TAG, "watchjson解码后的内容是：" + watchJson);
        // When the array is null or empty facerWidget is not replaced, so any earlier widget list
        // stays in place.
        JSONArray jsonArray = JSONArray.parseArray(watchJson);
        if (jsonArray != null && jsonArray.size() > 0) {
            // A fresh FacerWidget is made per parse, so widgets from an earlier parse are not
            // appended to.
            facerWidget = new FacerWidget();
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element is cast to JSONObject, so the array is expected to hold objects
                // only.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String type = jsonObject.getString("type");
                if ("image".equals(type)) {
                    // fastjson maps the JSON fields by name onto the widget class.
                    facerWidget.widgets.add(JSON.toJavaObject(jsonObject, FacerWidget.ImageWidget.class));
                } else if ("dynamic_image".equals(type)) {
                    facerWidget.widgets.add(JSON.toJavaObject(jsonObject, FacerWidget.DynamicImageWidget.class));
                } else if ("text".equals(type)) {
                    facerWidget.widgets.add(JSONObject.toJavaObject(jsonObject, FacerWidget.TextWidget.class));
                } else if ("shape".equals(type)) {
                    facerWidget.widgets.add(JSONObject.toJavaObject(jsonObject, FacerWidget.ShapeWidget.class));
                }
            }
        }
    }

    @Override
    public void setSharedPreferenceUtils(SharedPreferenceUtils sharedPreferenceUtils) {
        this.sharedPreferenceUtils = sharedPreferenceUtils;
    }

    /**
     * Copies the current clock into the fields that DateTimeHelper reads; it is the only place
     * they change, so placeholders show the time of the latest call, not the time of the draw.
     */
    @Override
    public void onTimeUpdate() {
        currentTime = Calendar.getInstance();
        mYear = currentTime.get(Calendar.YEAR);
        // Calendar months run 0 to 11, so one is added: March gives 2 + 1 = 3.
        mMonth = currentTime.get(Calendar.MONTH)+1;
        mDay = currentTime.get(Calendar.DAY_OF_MONTH);
        // Calendar.DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; subtracting one gives 0 to
        // 6, the index into WEEKS_EN and WEEKS_EN2.
        mWeek = currentTime.get(Calendar.DAY_OF_WEEK) - 1;

        //小时无论12小时还是24小时计时，都必须要计算
        mHour = currentTime.get(Calendar.HOUR_OF_DAY);//小时，24小时制的0-23
        // Noon and midnight both read 0 here; the Dh, DhZ and DhT tags map that 0 to 12.
        mHour12 = currentTime.get(Calendar.HOUR);//小时，12小时制的0-11

        mMinute = currentTime.get(Calendar.MINUTE);//当前分钟，0-59
        mSecond = currentTime.get(Calendar.SECOND);//当前秒，0-59
        mMillionSeconds = currentTime.get(Calendar.MILLISECOND);//当前毫秒
    }

    @Override
    public void onTimeZoneChanged() {

    }

    /**
     * Paints the whole frame: a black background, then every widget in list order, so later
     * widgets cover earlier ones; types other than the four handled are ignored.
     */
    @Override
    public void drawWatchFace(Canvas canvas, Rect bounds) {
        if (!isInit) {
            if (isRound) {
                // Only the canvas width is used, so a non-square canvas is scaled by its width
                // alone.
                mMultiplyFactor = canvas.getWidth() / ROUND_SIZE;
            } else {
                mMultiplyFactor = canvas.getWidth() / SQUARE_SIZE;
            }
            isInit = true;
        }

        // Covers the previous frame completely before any widget draws.
        canvas.drawColor(Color.BLACK);

        //对底层数据进行判空处理
        if (facerWidget != null && !CollectionUtils.isEmpty(facerWidget.widgets)) {
            //开始绘制各个素材
            for (FacerWidget.BaseWidget baseWidget : facerWidget.widgets) {
                // The DynamicImageWidget test comes before ImageWidget; the order of these
                // instanceof checks decides the branch for a widget matching more than one type.
                if (baseWidget instanceof FacerWidget.DynamicImageWidget) {
                    drawDynamicImage(canvas, bounds, (FacerWidget.DynamicImageWidget) baseWidget);
                } else if (baseWidget instanceof FacerWidget.ImageWidget) {
                    drawImage(canvas, bounds, (FacerWidget.ImageWidget) baseWidget);
                } else if (baseWidget instanceof FacerWidget.TextWidget) {
                    drawText(canvas, bounds, (FacerWidget.TextWidget) baseWidget);
                } else if (baseWidget instanceof FacerWidget.ShapeWidget) {
                    drawShape(canvas, bounds, (FacerWidget.ShapeWidget) baseWidget);
                }
            }
        }
    }

    /**
     * Draws one cached image: resolves x and y, scales width and height, places the rectangle by
     * alignment, applies alpha and tint, then rotates the canvas around the anchor point (x, y)
     * before drawing.
     */
    private void drawImage(Canvas canvas, Rect bounds, FacerWidget.ImageWidget imageWidget) {
        if (imageWidget != null) {
            canvas.save();
            // Drawables are shared per hash; bounds and alpha are set on every draw so a shared
            // drawable takes each widget's own values.
            Drawable d = drawableMap.get(imageWidget.hash);
            if (d != null) {
                tmpStr = imageWidget.x;
                // A value counts as a plain number or single tag unless it holds parentheses, +,
                // *, /, a minus not in front or a percent sign not at the end. "160", "-20" and
                // "#DWFS#" take this branch; "160+#Ds#" goes through parseAll and Symbols.
                if (!(imageWidget.x.contains("(")||imageWidget.x.contains(")")||imageWidget.x.contains("+")||imageWidget.x.contains("*")||imageWidget.x.contains("/")||(imageWidget.x.contains("-") && !imageWidget.x.startsWith("-"))||(imageWidget.x.contains("%")&& !imageWidget.x.endsWith("%")))) {//基础值
                    try {
                        // The value is scaled and then truncated: "100.9" at factor 1.25 gives
                        // 126.125, so x is 126.
                        x = (int) (dateTimeHelper.parseFloat(imageWidget.x) * mMultiplyFactor);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        x = 0;
                    }
                } else { //计算后获取值
                    // At second 15, "160+#Ds#" becomes "160+15", Symbols evaluates it to 175, and
                    // at factor 1.25 x is 218; a syntax error places the image at 0.
                    tmpStr = dateTimeHelper.parseAll(imageWidget.x);
                    try {
                        x = (int) (symbols.eval(tmpStr) * mMultiplyFactor);
                    } catch (SyntaxException e) {
                        e.printStackTrace();
                        x = 0;
                    }
                }
                // y follows the same plain-or-expression test as x.
                tmpStr = imageWidget.y;
                if (!(imageWidget.y.contains("(")||imageWidget.y.contains(")")||imageWidget.y.contains("+")||imageWidget.y.contains("*")||imageWidget.y.contains("/")||(imageWidget.y.contains("-") && !imageWidget.y.startsWith("-"))||(imageWidget.y.contains("%")&& !imageWidget.y.endsWith("%")))) {//基础值
                    y = (int) (dateTimeHelper.parseFloat(imageWidget.y) * mMultiplyFactor);
                } else { //计算后获取值
                    tmpStr = dateTimeHelper.parseAll(imageWidget.y);
                    try {
                        y = (int) (symbols.eval(tmpStr) * mMultiplyFactor);
                    } catch (SyntaxException e) {
                        e.printStackTrace();
                        y = 0;
                    }
                }

                // Width and height are numeric widget fields, scaled but never evaluated as
                // expressions.
                width = (int) (imageWidget.width * mMultiplyFactor);
                height = (int) (imageWidget.height * mMultiplyFactor);

                // calcImagePos reads the x, y, width and height just set and fills left, top,
                // right and bottom, so it has to run after them.
                calcImagePos(imageWidget.alignment);
                d.setBounds(left,top,right,bottom);
                // Drawable.setAlpha takes 0 for transparent up to 255 for opaque.
                d.setAlpha(imageWidget.alpha);
                // MULTIPLY combines the tint color with each image pixel, so white pixels take the
                // tint exactly and darker pixels stay darker.
                if (imageWidget.is_tinted) {
                    PorterDuffColorFilter filter=new PorterDuffColorFilter(imageWidget.tint_color,PorterDuff.Mode.MULTIPLY);
                    d.setColorFilter(filter);
                }

                //低功耗模式下，标记为low_power的图片不做旋转
                if (!imageWidget.low_power || (imageWidget.low_power && !mLowPower)) {
                    // Angles are degrees and are not scaled; rotation is about the scaled anchor
                    // (x, y), which is the image center only with the CENTER alignment.
                    float degress = 0f;
                    // The angle string gets the same plain-or-expression test; a plain value that
                    // fails to parse leaves 0, so the image is drawn unrotated.
                    if (!(imageWidget.r.contains("(") || imageWidget.r.contains(")") || imageWidget.r.contains("+") || imageWidget.r.contains("*") || imageWidget.r.contains("/") || (imageWidget.r.contains("-") && !imageWidget.r.startsWith("-")) || (imageWidget.r.contains("%") && !tmpStr.endsWith("%")))) {
                        try {
                            degress = dateTimeHelper.parseFloat(imageWidget.r);
                        } catch (Exception e) {
                        }
                    } else {
                        tmpStr = dateTimeHelper.parseAll(imageWidget.r);
                        try {
                            degress = (float) symbols.eval(tmpStr);
                        } catch (SyntaxException e) {
                            e.printStackTrace();
                            degress = 0;
                        }
                    }

                    canvas.rotate(degress, x, y);
                }
                d.draw(canvas);
            }
            // Each save() here is matched by this restore(), also when no drawable exists.
            canvas.restore();
        }
    }

    /**
     * Positions and rotates like drawImage, but picks the drawable per frame from four hashes by
     * screen mode, and the canvas is rotated even when no drawable is found.
     */
    private void drawDynamicImage(Canvas canvas, Rect bounds, FacerWidget.DynamicImageWidget dynamicImageWidget) {
        if (dynamicImageWidget != null) {

            // Paired with the restore() at the end of the method.
            canvas.save();

            // x and y follow the same plain-value or expression rule as in drawImage.
            tmpStr = dynamicImageWidget.x;
            if (!(dynamicImageWidget.x.contains("(") || dynamicImageWidget.x.contains(")") || dynamicImageWidget.x.contains("+") || dynamicImageWidget.x.contains("*") || dynamicImageWidget.x.contains("/") || (dynamicImageWidget.x.contains("-") && !dynamicImageWidget.x.startsWith("-")) || (dynamicImageWidget.x.contains("%") && !dynamicImageWidget.x.endsWith("%")))) {//基础值
                x = (int) (dateTimeHelper.parseFloat(dynamicImageWidget.x) * mMultiplyFactor);
            } else { //计算后获取值
                tmpStr = dateTimeHelper.parseAll(dynamicImageWidget.x);
                try {
                    x = (int) (symbols.eval(tmpStr) * mMultiplyFactor);
                } catch (SyntaxException e) {
                    e.printStackTrace();
                    x = 0;
                }
            }

            tmpStr = dynamicImageWidget.y;
            if (!(dynamicImageWidget.y.contains("(") || dynamicImageWidget.y.contains(")") || dynamicImageWidget.y.contains("+") || dynamicImageWidget.y.contains("*") || dynamicImageWidget.y.contains("/") || (dynamicImageWidget.y.contains("-") && !dynamicImageWidget.y.startsWith("-")) || (dynamicImageWidget.y.contains("%") && !dynamicImageWidget.y.endsWith("%")))) {//基础值
                y = (int) (dateTimeHelper.parseFloat(dynamicImageWidget.y) * mMultiplyFactor);
            } else { //计算后获取值
                tmpStr = dateTimeHelper.parseAll(dynamicImageWidget.y);
                try {
                    y = (int) (symbols.eval(tmpStr) * mMultiplyFactor);
                } catch (SyntaxException e) {
                    e.printStackTrace();
                    y = 0;
                }
            }

            width = (int) (dynamicImageWidget.width * mMultiplyFactor);
            height = (int) (dynamicImageWidget.height * mMultiplyFactor);



            // The rectangle depends only on position, size and alignment, so it is computed before
            // the drawable is chosen.
            calcImagePos(dynamicImageWidget.alignment);

            //优先使用方形素材，没有时再使用圆形素材
            Drawable d;
            // Square variants are tried first, ambient ones in low-power mode; for a face with
            // only round assets the null lookup falls through to the round hash. Low-power mode
            // never falls back to a non-ambient image, so a widget without ambient hashes draws
            // nothing then.
            if (mLowPower) {
                d = drawableMap.get(dynamicImageWidget.hash_square_ambient);
            } else {
                d = drawableMap.get(dynamicImageWidget.hash_square);
            }

            if (d == null) {
                if (mLowPower) {
                    d = drawableMap.get(dynamicImageWidget.hash_round_ambient);
                } else {
                    d = drawableMap.get(dynamicImageWidget.hash_round);
                }
            }

            // Alpha and tint are set on the shared drawable before it is drawn, so they apply to
            // this widget's draw.
            if (d != null) {
                d.setAlpha(dynamicImageWidget.alpha);
                if (dynamicImageWidget.is_tinted) {
                    PorterDuffColorFilter filter=new PorterDuffColorFilter(dynamicImageWidget.tint_color, PorterDuff.Mode.MULTIPLY);
                    d.setColorFilter(filter);
                }
            }

            //角度处理
            float degress = 0f;
            // Unlike drawImage, this rotation is applied in every mode. "#DWFS#" at second 15
            // gives 90, a quarter turn clockwise about (x, y).
            if (!(dynamicImageWidget.r.contains("(")||dynamicImageWidget.r.contains(")")||dynamicImageWidget.r.contains("+")||dynamicImageWidget.r.contains("*")||dynamicImageWidget.r.contains("/")||(dynamicImageWidget.r.contains("-") && !dynamicImageWidget.r.startsWith("-"))||(dynamicImageWidget.r.contains("%")&& !tmpStr.endsWith("%")))) {
                try {
                    degress = dateTimeHelper.parseFloat(dynamicImageWidget.r);
                } catch (Exception e) {
                }
            } else {
                tmpStr = dateTimeHelper.parseAll(dynamicImageWidget.r);
                try {
                    degress = (float) symbols.eval(tmpStr);
                } catch (SyntaxException e) {
                    e.printStackTrace();
                    degress = 0;
                }
            }
            // The rotation lives on the canvas, so setting bounds afterwards places the drawable
            // inside the rotated coordinate system.
            canvas.rotate(degress, x, y);
            if (d != null) {
                d.setBounds(left, top, right, bottom);
                d.draw(canvas);
            }
            canvas.restore();
        }
    }

    /**
     * Draws one text widget: substitutes tags, resolves position and angle, styles the shared
     * Paint, optionally opens an alpha layer, and evaluates "$...$" arithmetic before drawing. The
     * save count taken first lets one restoreToCount undo both the save and any layer.
     */
    private void drawText(Canvas canvas, Rect bounds, FacerWidget.TextWidget textWidget) {
        if (textWidget != null && !StringUtils.isEmpty(textWidget.text)) {
            int saveCount = canvas.save();

            // mPaint is shared with drawShape, so resetting it drops the previous widget's color,
            // size, style, skew and typeface.
            mPaint.reset();
            //低功耗模式下关闭抗锯齿
            mPaint.setAntiAlias(!mLowPower);
            // If substitution leaves an empty string (for example a tag that maps to ""), nothing
            // is drawn.
            tmpText = dateTimeHelper.parseAll(textWidget.text);

            // Substitution happens before the position is resolved, and nothing else runs when the
            // substituted label is empty.
            if (!StringUtils.isEmpty(tmpText)) {
                tmpStr = textWidget.x;
                if (!(textWidget.x.contains("(") || textWidget.x.contains(")") || textWidget.x.contains("+") || textWidget.x.contains("*") || textWidget.x.contains("/") || (textWidget.x.contains("-") && !textWidget.x.startsWith("-")) || (textWidget.x.contains("%") && !textWidget.x.endsWith("%")))) {//基础值
                    x = (int) (dateTimeHelper.parseFloat(textWidget.x) * mMultiplyFactor);
                } else { //计算后获取值
                    tmpStr = dateTimeHelper.parseAll(textWidget.x);
                    try {
                        x = (int) (symbols.eval(tmpStr) * mMultiplyFactor);
                    } catch (SyntaxException e) {
                        e.printStackTrace();
                        x = 0;
                    }
                        }

                tmpStr = textWidget.y;
                if (!(textWidget.y.contains("(") || textWidget.y.contains(")") || textWidget.y.contains("+") || textWidget.y.contains("*") || textWidget.y.contains("/") || (textWidget.y.contains("-") && !textWidget.y.startsWith("-")) || (textWidget.y.contains("%") && !textWidget.y.endsWith("%")))) {//基础值
                    y = (int) (dateTimeHelper.parseFloat(textWidget.y) * mMultiplyFactor);
                } else { //计算后获取值
                    tmpStr = dateTimeHelper.parseAll(textWidget.y);
                    try {
                        y = (int) (symbols.eval(tmpStr) * mMultiplyFactor);
                    } catch (SyntaxException e) {
                        e.printStackTrace();
                        y = 0;
                    }
                }

                width = (int) (textWidget.width * mMultiplyFactor);
                height = (int) (textWidget.height * mMultiplyFactor);
                // canvas.drawText treats (left, top) as the start of the baseline, so y is the
                // text baseline, not its top edge; what x marks horizontally depends on the Paint
                // alignment set below.
                left = x;
                top = y;
                right = left + (int) (textWidget.width * mMultiplyFactor);
                bottom = top + (int) (textWidget.width * mMultiplyFactor);

                //大小写变换  0：无变换，1：全大写，2：全小写
                if (textWidget.transform == FacerWidget.TextWidget.TRANSFORM_ALL_UPPERCASE) {
                    // Case is changed after substitution, so with the lower-case transform "#DE#"
                    // on a Monday gives "mon".
                    tmpText = tmpText.toUpperCase();
                } else if (textWidget.transform == FacerWidget.TextWidget.TRANSFORM_ALL_LOWERCASE) {
                    tmpText = tmpText.toLowerCase();
                }

                //低功耗屏处理
                if (mLowPower) {
                    // In low-power mode the widget's low_power_color replaces its normal color.
                    mPaint.setColor(textWidget.low_power_color);
                } else {
                    mPaint.setColor(textWidget.color);
                }

                //字体大小
                if (textWidget.size > 0) {
                    // A size of 0 or less keeps the Paint's default text size after reset.
                    tmpFloat = textWidget.size * mMultiplyFactor;
                    mPaint.setTextSize(tmpFloat);
                }

                // Alpha values from 0 to 255 open an extra layer with that opacity, which means
                // even a value of 255 pays for an offscreen layer. That layer and the earlier
                // save() are both popped by restoreToCount() below.
                if (textWidget.alpha >= 0 && textWidget.alpha <= 255) {
                    canvas.saveLayerAlpha(bounds.left,bounds.top,bounds.right,bounds.bottom,textWidget.alpha,Canvas.MATRIX_SAVE_FLAG|Canvas.CLIP_SAVE_FLAG|Canvas.HAS_ALPHA_LAYER_SAVE_FLAG|Canvas.FULL_COLOR_LAYER_SAVE_FLAG|Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                }

                //对齐
                if (textWidget.alignment == FacerWidget.TextWidget.ALIGNMENT_LEFT) {//左对齐
                    // Left, center or right makes x the start, middle or end of the text; any
                    // other alignment keeps the Paint default, which is left.
                    mPaint.setTextAlign(Paint.Align.LEFT);
                } else if (textWidget.alignment == FacerWidget.TextWidget.ALIGNMENT_CENTER) {//中对齐
                    mPaint.setTextAlign(Paint.Align.CENTER);
                } else if (textWidget.alignment == FacerWidget.TextWidget.ALIGNMENT_RIGHT) {//右对齐
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                }

                //加粗
                mPaint.setFakeBoldText(textWidget.bold);

                //斜体
                if (textWidget.italic) {
                    // A skew of -0.5 slants glyphs to the right to imitate italics.
                    mPaint.setTextSkewX(-0.5f);
                } else {
                    mPaint.setTextSkewX(0f);
                }
                //获取使用的字体
                if (textWidget.font_family == FacerWidget.TextWidget.FONT_CUSTOM) {
                    if (!StringUtils.isEmpty(textWidget.font_hash)) {

                        // A hash not loaded in resetEngin, for example because the font file was
                        // missing, leaves the default typeface.
                        Typeface typeface = typefaceMap.get(textWidget.font_hash);
                        if (typeface != null) {
                            mPaint.setTypeface(typeface);
                        }
                    }
                }

                // The angle follows the same plain-or-expression rule, and the rotation pivots on
                // the text anchor (x, y).
                float degress = 0f;
                if (!(textWidget.r.contains("(")||textWidget.r.contains(")")||textWidget.r.contains("+")||textWidget.r.contains("*")||textWidget.r.contains("/")||(textWidget.r.contains("-") && !textWidget.r.startsWith("-"))||(textWidget.r.contains("%")&& !tmpStr.endsWith("%")))) {
                    try {
                        degress = dateTimeHelper.parseFloat(textWidget.r);
                    } catch (Exception e) {
                    }
                } else {
                        //含有运算符时需要先解析再计算角度
                    tmpStr = dateTimeHelper.parseAll(textWidget.r);
                    try {
                        degress = (float) symbols.eval(tmpStr);
                    } catch (SyntaxException e) {
                        e.printStackTrace();
                        degress = 0;
                    }
                }
                canvas.rotate(degress, x, y);

                //处理文本内容，$ 包围的算式计算出结果
                tmpStr = tmpText;
                // Only a text wrapped in "$" is arithmetic; any other text, such as a date
                // "#DM#/#Dd#", is shown as it is. If evaluation fails, the substituted text is kept.
                if (tmpStr.length() > 1 && tmpStr.startsWith("$") && tmpStr.endsWith("$")) {
                    // Only the part between the dollar signs is evaluated: at 14:05
                    // "$#DH#*60+#Dm#$" is already "$14*60+5$", and the widget shows 845.
                    tmpStr = dateTimeHelper.parseAll(tmpStr.substring(1, tmpStr.length() - 1));
                    try {
                        // The result is truncated to an int, so "$#Ds#/2$" at second 15 is shown
                        // as 7.
                        tmpText = String.valueOf((int) symbols.eval(tmpStr));
                    } catch (SyntaxException e) {
                        e.printStackTrace();
                    }
                }
                canvas.drawText(tmpText, left, top, mPaint);
            }
            // Pops the save and, if one was opened, the alpha layer in one call, leaving the
            // canvas as drawText found it.
            canvas.restoreToCount(saveCount);
        }
    }

    //根据对齐方式（0-8，从左上到右下）计算绘制区域
    private void calcImagePos(int alignment) {
        // Nine anchors place the rectangle relative to (x, y): x is its left, middle or right edge
        // and y its top, middle or bottom edge. For CENTER with x 160, y 160, width 40 and height
        // 20 it gives left 140, top 150, right 180, bottom 170. Any other alignment leaves the
        // four fields as the previous widget set them.
        switch (alignment){
            case FacerWidget.ImageWidget.ALIGNMENT_TOP_LEFT:
                left = x;
                top = y;
                right = left + width;
                bottom = top + height;
                break;
            case FacerWidget.ImageWidget.ALIGNMENT_TOP_CENTER:
                // Integer halving rounds down: width 41 gives left x - 20 and right x + 21, so the
                // full width is kept.
                left = x - width/2;
                top = y ;
                right = left + width;
                bottom = top + height;
                break;
            case FacerWidget.ImageWidget.ALIGNMENT_TOP_RIGHT:
                left = x - width;
                top = y ;
                right = left + width;
                bottom = top + height;
                break;
            case FacerWidget.ImageWidget.ALIGNMENT_CENTER_LEFT:
                left = x;
                top = y - height/2 ;
                right = left + width;
                bottom = top + height;
                break;
            case FacerWidget.ImageWidget.ALIGNMENT_CENTER:
                left = x - width/2;
                top = y - height/2 ;
                right = left + width;
                bottom = top + height;
                break;
            case FacerWidget.ImageWidget.ALIGNMENT_CENTER_RIGHT:
                left = x - width;
                top = y - height/2 ;
                right = left + width;
                bottom = top + height;
                break;
            case FacerWidget.ImageWidget.ALIGNMENT_BOTTOM_LEFT:
                left = x;
                top = y - height ;
                right = left + width;
                bottom = top + height;
                break;
            case FacerWidget.ImageWidget.ALIGNMENT_BOTTOM_CENTER:
                left = x - width/2;
                top = y - height ;
                right = left + width;
                bottom = top + height;
                break;
            case FacerWidget.ImageWidget.ALIGNMENT_BOTTOM_RIGHT:
                left = x - width;
                top = y - height ;
                right = left + width;
                bottom = top + height;
                break;
        }
    }

    /**
     * Draws a rectangle, line or circle scaled like the other widgets. Unlike images and text, x
     * and y are plain numbers or single tags only; an expression fails to parse and leaves 0.
     */
    private void drawShape(Canvas canvas, Rect bounds, FacerWidget.ShapeWidget shapeWidget) {
        if (shapeWidget != null) {
            // Shapes marked low_power are skipped entirely in low-power mode; all others draw in
            // every mode.
            if (!mLowPower || !shapeWidget.low_power) {
                int saveCount = canvas.save();

                // These float locals shadow the int fields x and y and keep fractions, so shapes
                // are not rounded to whole pixels.
                float x = 0f;
                try {
                    x = dateTimeHelper.parseFloat(shapeWidget.x);
                } catch (Exception e) {
                }
                x = x * mMultiplyFactor;

                float y = 0f;
                try {
                    y = dateTimeHelper.parseFloat(shapeWidget.y);
                } catch (Exception e) {
                }
                y = y * mMultiplyFactor;

                // Only a fully opaque shape avoids the offscreen layer. restoreToCount() below pops
                // this layer together with the earlier save().
                if (shapeWidget.alpha != 255) {
                        canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, shapeWidget.alpha, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                }

                // After reset the style is FILL, the Paint default, unless shape_opt selects
                // STROKE; the stroke width is in pixels and is not scaled.
                mPaint.reset();
                mPaint.setAntiAlias(!mLowPower);
                mPaint.setStrokeWidth(shapeWidget.stroke_size);
                mPaint.setColor(shapeWidget.color);

                if(shapeWidget.shape_opt == FacerWidget.ShapeWidget.OPT_FILL){
                    mPaint.setStyle(Paint.Style.FILL);
                }else if(shapeWidget.shape_opt == FacerWidget.ShapeWidget.OPT_STROKE){
                    mPaint.setStyle(Paint.Style.STROKE);
                }

                // "0" and empty skip rotation; other values go through parseAll and then
                // parseFloat, so "#DWFS#" works, while "#DWFS#+90" fails to parse and the shape
                // stays unrotated.
                if (!StringUtils.isEmpty(shapeWidget.r) && !"0".equals(shapeWidget.r)) {
                    float degress = 0f;
                    try {
                        degress = dateTimeHelper.parseFloat(dateTimeHelper.parseAll(shapeWidget.r));
                    } catch (Exception e) {
                    }
                    if (degress != 0)
                        canvas.rotate(degress, x, y);
                }

                // Squares and lines both draw as a rectangle from (x, y) to (x + width, y +
                // height), so a line is a thin rectangle.
                if(FacerWidget.ShapeWidget.TYPE_SQUARE == shapeWidget.shape_type || FacerWidget.ShapeWidget.TYPE_LINE == shapeWidget.shape_type) {
                    float width = shapeWidget.width * mMultiplyFactor;
                    float height = shapeWidget.height * mMultiplyFactor;
                    canvas.drawRect(x, y, x+width, y+height, mPaint);
                }else if(FacerWidget.ShapeWidget.TYPE_CIRCLE == shapeWidget.shape_type) {//圆形
                    // The circle is centered on (x, y): radius 20 at factor 1.25 gives an oval box
                    // from x - 25 to x + 25.
                    float r = shapeWidget.radius * mMultiplyFactor;
                    RectF rectf = new RectF(x-r, y-r, x+r, y+r);
                    canvas.drawOval(rectf, mPaint);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public int getInteractiveUpdateMs(){
        return INTERACTIVE_UPDATE_RATE_MS;
    }

    /**
     * Registers for battery changes and two app broadcasts; ACTION_BATTERY_CHANGED is sticky, so
     * the last battery state is delivered as soon as the receiver is registered.
     */
    @Override
    public void registePhoneStateRecever(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS");
        filter.addAction("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS");
        context.registerReceiver(mWatchFaceReceiver, filter);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered; catching it lets this be called when nothing is registered.
     */
    @Override
    public void unregistePhoneStateRecever(){
        try {
            context.unregisterReceiver(mWatchFaceReceiver);
        } catch (Exception e){
            e.printStackTrace();
            FLog.d(TAG, "解除广播失败");
        }
    }

    /**
     * Re-registering also delivers the current sticky battery state again.
     */
    @Override
    public void flush(){
        registePhoneStateRecever();
    }

    /**
     * Runs on the main thread; only the battery action changes state, while the weather and
     * phone-state actions are received and change nothing.
     */
    private BroadcastReceiver mWatchFaceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals((intent.getAction()))) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // Integer percentage: level 45 of scale 50 gives 45 * 100 / 50 = 90; a missing
                // level extra defaults to 0 and gives 0.
                battery = (level * 100 / scale);
                // The raw BatteryManager status constant, turned into a word by the BS tag.
                batteryStatus = intent.getIntExtra("status", 0);

            } else if ("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS".equals(intent.getAction())) {

            } else if ("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS".equals(intent.getAction())) {

            }
        }
    };

    /**
     * Stores the ambient low-bit state; it takes effect on the next draw.
     */
    @Override
    public void onLowBitAmbientMode(boolean isLowBitAmbient) {
            this.mLowPower = isLowBitAmbient;
    }

    /**
     * Loads one image from "facer/images" by its hash file name and wraps it in a BitmapDrawable
     * with the app's resources; if no bitmap results, the given default is returned.
     */
    private Drawable loadResource(String fileName,Drawable defaultDrawable){
        File imageFile = new File(context.getExternalFilesDir("facer/images"), fileName);
        Bitmap bitmap = null;
        if(facerDescription!=null && facerDescription.is_protected){//加密流文件
            // Protected images are stored as Base64 text: the file bytes become a String, are
            // decoded to image bytes, and those bytes are decoded by BitmapFactory.
            String str = new String(StreamUtils.readFrom(imageFile));
            byte[] data = Base64.decode(str,Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
        }else{
            bitmap = BitmapUtils.loadBitmapFromSdCard(imageFile);
        }
        if(bitmap!=null){
            defaultDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }
        return defaultDrawable;
    }

    private LuaState luaEngin;
    @Override
    public void setLuaEngin(LuaState luaEngin){
        this.luaEngin = luaEngin;
    }

    /**
     * Passes each cached typeface and drawable to release() and empties both maps; a later
     * resetEngin refills them from disk.
     */
    @Override
    public void destroy() {
        if (typefaceMap != null && typefaceMap.size() > 0) {
            for (String key : typefaceMap.keySet()) {
                release(typefaceMap.get(key));
            }
            typefaceMap.clear();
        }
        if (drawableMap != null && drawableMap.size() > 0) {
            for (String key : drawableMap.keySet()) {
                release(drawableMap.get(key));
            }
            drawableMap.clear();
        }
        // System.gc() only asks the VM to collect; it does not control when memory is freed.
        System.gc();
    }

    /**
     * Keyed by asset hash, filled in resetEngin and read every frame; a hash whose image failed to
     * load maps to null.
     */
    private HashMap<String,Drawable> drawableMap;
    /**
     * Keyed by font hash; only fonts whose file existed at the last reset are present.
     */
    private HashMap<String,Typeface> typefaceMap;

    /**
     * arity's Symbols evaluates the arithmetic strings left after tag substitution, returning a
     * double that callers scale or truncate.
     */
    private Symbols symbols = new Symbols();

    /**
     * 解析表盘表达式中的#标签#，替换为当前时间、电量等对应的值
     */
    public class DateTimeHelper{
        /**
         * Tag names without the surrounding '#'; parse converts only names in this list, and other
         * names come back with just the '#' removed.
         */
        private ArrayList<String> patternList;
        /**
         * Matches '#', one or more word characters and '#', so "#Ds#" is a tag but "#D s#" is not.
         */
        private Pattern pattern;
        private Matcher matcher;

        /**
         * Converts a plain coordinate or angle; a string containing '#' is passed whole to parse
         * first, so "#DWFM#" at minute 30 gives 180 and "-#DWFS#" at second 15 gives -90. Text
         * that is still not a number throws NumberFormatException.
         */
        public  float parseFloat(String str){
            if(str.contains("#")){
                str = parse(str);
                return Float.parseFloat(str);
            }
            return Float.parseFloat(str);
        }

        /**
         * Fills the list of recognised tag names; a listed name without a branch in parse resolves
         * to an empty string.
         */
        public DateTimeHelper() {
            patternList = new ArrayList<String>();
            pattern = Pattern.compile("#\\w+#");
            //日期时间
            patternList.add("DD");
            patternList.add("DE");
            patternList.add("DEEEE");
            patternList.add("DF");
            patternList.add("DH");
            patternList.add("DK");
            patternList.add("DM");
            patternList.add("DMM");
            patternList.add("DMMM");
            patternList.add("DMMMM");
            patternList.add("DW");
            patternList.add("Da");
            patternList.add("Dc");
            patternList.add("Dcc");
            patternList.add("Dccc");
            patternList.add("Dcccc");
            patternList.add("Dd");
            patternList.add("Dh");
            patternList.add("Dk");
            patternList.add("Dm");
            patternList.add("Ds");
            patternList.add("Dsm");
            patternList.add("Dms");
            patternList.add("Dw");
            patternList.add("Dy");
            patternList.add("Dyy");
            patternList.add("Dyyyy");
            patternList.add("Dz");
            patternList.add("Dzzzz");

            patternList.add("DOW");
            patternList.add("DOWB");
            patternList.add("DIM");

            //指针
            patternList.add("DseT");
            patternList.add("DhoT");
            patternList.add("DhoT");
            patternList.add("DhoTb");
            patternList.add("DmoT");

            //补零显示
            patternList.add("DHZ");
            patternList.add("DKZ");
            patternList.add("DhZ");
            patternList.add("DhZA");
            patternList.add("DhZB");
            patternList.add("DkZ");
            patternList.add("DkZA");
            patternList.add("DkZB");
            patternList.add("DmZ");
            patternList.add("DsZ");

            //英文数字
            patternList.add("DhT");
            patternList.add("DkT");
            patternList.add("DmT");
            patternList.add("DmMT");
            patternList.add("DmST");

            //指针角度
            patternList.add("DWFS");
            patternList.add("DWFM");
            patternList.add("DWFMS");
            patternList.add("DWFHS");
            patternList.add("DWFH");
            patternList.add("DWFKS");
            patternList.add("DWFK");
            patternList.add("DWFSS");

            patternList.add("DISFACER");
            patternList.add("DSMOOTH");

            //电池电量
            patternList.add("BLP");
            patternList.add("BLN");

            //电池温度
            patternList.add("BTC");
            patternList.add("BTI");
            patternList.add("BTL");

            //充电状态
            patternList.add("BS");

            patternList.add("BTCN");
            patternList.add("BTIN");

            //系统状态
            patternList.add("ZLP");
            patternList.add("ZZM");
            patternList.add("ZNC");
            patternList.add("ZSC");
            patternList.add("ZCS");
            patternList.add("ZDEBUG");
            patternList.add("ZDEVICE");
            patternList.add("ZMANU");

            //天气
            patternList.add("WTH");
            patternList.add("WTL");
            patternList.add("WCT");
            patternList.add("WCCI");
            patternList.add("WCCID");
            patternList.add("WCCT");
            patternList.add("WCHN");
            patternList.add("WCHP");
            patternList.add("WFAH");
            patternList.add("WFAL");
            patternList.add("WFACT");
            patternList.add("WFACI");
            patternList.add("WFACJ");
            patternList.add("WFBH");
            patternList.add("WFBL");
            patternList.add("WFBCT");
            patternList.add("WFBCI");
            patternList.add("WFBCJ");
            patternList.add("WFCH");
            patternList.add("WFCL");
            patternList.add("WFCCT");
            patternList.add("WFCCI");
            patternList.add("WFCCJ");
            patternList.add("WFDH");
            patternList.add("WFDL");
            patternList.add("WFDCT");
            patternList.add("WFDCI");
            patternList.add("WFDCJ");
            patternList.add("WFEH");
            patternList.add("WFEL");
            patternList.add("WFECT");
            patternList.add("WFECI");
            patternList.add("WFECJ");
            patternList.add("WFFH");
            patternList.add("WFFL");
            patternList.add("WFFCT");
            patternList.add("WFFCI");
            patternList.add("WFFCJ");
            patternList.add("WFGH");
            patternList.add("WFGL");
            patternList.add("WFGCT");
            patternList.add("WFGCI");
            patternList.add("WFGCJ");

            patternList.add("WM");
            patternList.add("WLC");
            patternList.add("WSUNSET");
            patternList.add("WSUNRISE");
            patternList.add("WSUNRISE24");
            patternList.add("WSUNSET24");
            patternList.add("WSUNRISEH");
            patternList.add("WSUNRISEM");
            patternList.add("WSUNSETH");
            patternList.add("WSUNSETM");
            patternList.add("WSUNRISEH24");
            patternList.add("WSUNSETH24");
            patternList.add("WDBG");
        }

        /**
         * Replaces every #TAG# in str with its value. The matcher walks the original string while
         * str is rewritten, and each replacement covers all copies of that tag: at 9:05
         * "#DhZ#:#DmZ#" becomes "09:05". A minus before a tag stays outside it, so "-#Ds#" becomes
         * "-15" at second 15.
         */
        public String parseAll(String str){
            matcher = pattern.matcher(str);
            while (matcher.find()) {
                //find方法是适应多次查找的用法
                String originalStr = matcher.group();
                String parsedStr = parse(originalStr);
                // replaceAll reads the tag as a regular expression; '#' and word characters match
                // themselves, so the tag is replaced literally.
                str = str.replaceAll(originalStr, parsedStr);
            }
            return str;
        }

        /**
         * Resolves one tag. All '#' characters are removed and one leading minus is set aside and
         * added back to the result; the remaining name picks a value from the time, battery and
         * mode fields. Names not in patternList come back unchanged apart from that, so "#ABC#"
         * gives "ABC".
         */
        public String parse(String str){
            boolean startWithNegative = str.startsWith("-");
            str = str.replaceAll("#", "");
            if(startWithNegative) {
                str = str.substring(1);
            }

            // Each branch overwrites str with the value text; a listed name with no branch reaches
            // the final else.
            if(this.patternList.contains(str)) {
                //字符代表的时间解析完成，接下来需要处理时间
                if ("Dy".equals(str) || "Dyyyy".equals(str)) {
                    str = String.valueOf(mYear);
                } else if ("Dyy".equals(str)) {//年份倒数两位数字
                    // While the year is still 0 before onTimeUpdate the result is "00"; otherwise
                    // the first two digits of the four-digit year are dropped.
                    if (mYear != 0) {
                        str = String.valueOf(mYear).substring(2);
                    } else {
                        str = "00";
                    }
                } else if ("DM".equals(str)) {//月份(1 to 12)
                    str = String.valueOf(mMonth);
                } else if ("DMM".equals(str)) {//月份(01 to 12)
                    // Single-digit months get a leading zero: month 3 gives "03".
                    if (mMonth < 10) {
                        str = "0" + mMonth;
                    } else {
                        str = String.valueOf(mMonth);
                    }
                } else if ("DMMM".equals(str)) {//月份缩写(JAN To DEC)
                    // The guard maps month 0, seen only before onTimeUpdate, to JAN.
                    if (mMonth > 0) {
                        str = MONTH_EN[mMonth - 1];
                    } else {
                        str = MONTH_EN[0];
                    }
                } else if ("DMMMM".equals(str)) {//中文月份(一月to十二月)
                    // Indexes the Chinese numerals by month minus one, so month 11 gives "十一"
                    // followed by "月".
                    str = NUMBER_CN_UPPERCASE[mMonth - 1] + "月";
                } else if ("DW".equals(str)) {//月份的第几周
                    str = String.valueOf(currentTime.get(Calendar.WEEK_OF_MONTH));
                } else if ("Dw".equals(str)) {//年份的第几周(1 to 53)
                    str = String.valueOf(currentTime.get(Calendar.WEEK_OF_YEAR));
                } else if ("DD".equals(str)) {//年份的第几天(1 to 366)
                    str = String.valueOf(currentTime.get(Calendar.DAY_OF_YEAR));
                } else if ("Dd".equals(str)) {//月份的第几天(1 to 31)
                    str = String.valueOf(mDay);
                } else if ("DIM".equals(str)) {//月份的总天数(28 to 31)
                    str = String.valueOf(currentTime.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else if ("DE".equals(str)) {//星期几英文简写(Sun to Sat)
                    // mWeek 0 to 6 indexes the array starting from Sunday.
                    str = WEEKS_EN[mWeek];
                } else if ("DOW".equals(str)) {//星期几(从星期日到星期六，0-6)
                    str = String.valueOf(mWeek);
                } else if ("DOWB".equals(str)) {
                    // Counts 1 to 7 from Sunday, one more than DOW.
                    str = String.valueOf(mWeek + 1);
                } else if ("DEEEE".equals(str)) {//星期几英文全称
                    str = WEEKS_EN2[mWeek];
                } else if ("DF".equals(str)) {//DAY_OF_WEEK_IN_MONTH(1 to 6)
                    str = String.valueOf(currentTime.get(Calendar.DAY_OF_WEEK_IN_MONTH));
                } else if ("Da".equals(str)) {
                    if (mHour >= 0 && mHour < 12) {
                        str = "AM";
                    } else {
                        str = "PM";
                    }
                } else if ("Dh".equals(str)) {//小时，12小时制(1 to 12)
                    // Calendar.HOUR is 0 at noon and midnight and is shown as 12, so 00:30 and
                    // 12:30 both give 12.
                    str = String.valueOf(mHour12 == 0 ? 12 : mHour12);
                } else if ("Dk".equals(str)) {//小时，24小时制，从1开始(1 to 24)
                    // Midnight shows 24 and other hours are unchanged: 00:10 gives 24, 13:10 gives
                    // 13.
                    str = String.valueOf(mHour == 0 ? 24 : mHour);
                } else if ("DH".equals(str)) {//小时，24小时制的计时方法，从0开始(0 to 23)
                    str = String.valueOf(mHour);
                } else if ("DK".equals(str)) {//小时，12小时制的计时方法，从0开始(0 to 11)
                    str = String.valueOf(mHour12);
                } else if ("DHZ".equals(str)) {
                    if (mHour < 10) {
                        str = "0" + mHour;
                    } else {
                        str = String.valueOf(mHour);
                    }
                } else if ("DkZ".equals(str)) {//k补零显示(01 to 24)
                    // Hours 1 to 9 get a zero ("09"), midnight becomes "24", and 10 to 23 are
                    // shown unchanged.
                    if (mHour != 0 && mHour < 10) {
                        str = "0" + mHour;
                    } else {
                        str = String.valueOf(mHour == 0 ? 24 : mHour);
                    }
                } else if ("DkZA".equals(str)) {
                    // These digits come from the 0 to 23 hour, while DkZ shows 24 at midnight,
                    // so the two can disagree then; at 00:00 DkZ gives "24" but DkZA and
                    // DkZB give 0 and 0.
                    str = String.valueOf(mHour / 10);
                } else if ("DkZB".equals(str)) {
                    str = String.valueOf(mHour % 10);
                } else if ("DKZ".equals(str)) {
                    if (mHour12 < 10) {
                        str = "0" + mHour12;
                    } else {
                        str = String.valueOf(mHour12);
                    }
                } else if ("DhZ".equals(str)) {
                    // Like DkZ for the 12-hour clock: 3 gives "03", 0 gives "12", and 10 and 11
                    // are unchanged.
                    if (mHour12 != 0 && mHour12 < 10) {
                        str = "0" + mHour12;
                    } else {
                        str = String.valueOf(mHour12 == 0 ? 12 : mHour12);
                    }
                } else if ("DhZA".equals(str)) {
                    // Tens and ones digit of the 1 to 12 hour: at 12 these give 1 and 2, at 7 they
                    // give 0 and 7.
                    str = String.valueOf((mHour12 == 0 ? 12 : mHour12) / 10);
                } else if ("DhZB".equals(str)) {
                    str = String.valueOf((mHour12 == 0 ? 12 : mHour12) % 10);
                } else if ("DWFK".equals(str)) {//12小时制时针角度，每小时30度
                    // At 3 o'clock this gives 90; the % 12 keeps the hour within 0 to 11.
                    str = String.valueOf((mHour12 % 12) * 30);
                } else if ("DWFH".equals(str)) {//24小时制时针角度，每小时15度
                    str = String.valueOf((mHour) * 15);
                } else if ("DWFKS".equals(str)) {//12小时制时针角度，随分钟平滑转动
                    // Adds half a degree per minute, so 3:30 gives 90 + 15.0 = 105.0; the double
                    // makes the text carry a decimal point.
                    str = String.valueOf((mHour12 % 12) * 30 + (0.5 * mMinute));
                } else if ("DWFHS".equals(str)) {//24小时制时针角度，随分钟平滑转动
                    // At 14:30 this gives 210 + 7.5 = 217.5, on a dial that turns once per 24
                    // hours.
                    str = String.valueOf((mHour * 15) + (0.25 * mMinute));
                } else if ("DhT".equals(str)) {
                    // HOUR_EN is indexed by hour minus one; hour 0 maps to index 11, "TWELVE".
                    if (mHour12 > 0) {
                        str = HOUR_EN[mHour12 - 1];
                    } else {
                        str = HOUR_EN[11];
                    }
                } else if ("DkT".equals(str)) {
                    // mHour 0 maps to index 23, "TWENTY FOUR"; 13 maps to index 12, "THIRTEEN".
                    if (mHour == 0) {
                        str = HOUR_EN[23];
                    } else {
                        str = HOUR_EN[mHour - 1];
                    }
                } else if ("Dm".equals(str)) {
                    str = String.valueOf(mMinute);
                } else if ("DmZ".equals(str)) {
                    if (mMinute < 10) {
                        str = "0" + mMinute;
                    } else {
                        str = String.valueOf(mMinute);
                    }
                } else if ("DWFM".equals(str)) {//分针角度，6*60=360度
                    str = String.valueOf((mMinute) * 6);
                } else if ("DWFMS".equals(str)) {
                    // Minute hand moving with seconds: 0.1 degree per second, so 10:30:30 gives
                    // 180 + 3.0 = 183.0.
                    str = String.valueOf((mMinute) * 6 + (0.1 * mSecond));
                } else if ("DmT".equals(str)) {
                    // Spells the minute in words: 1 to 20 straight from the table, round tens as
                    // THIRTY, FORTY or FIFTY, otherwise a tens word plus the ones word; 45 gives
                    // "FORTY FIVE" and 0 gives "".
                    if (mMinute == 0) {
                        str = "";
                    } else if (mMinute <= 20 && mMinute > 0) {
                        str = MINUTE_EN[mMinute - 1];
                    } else if (mMinute > 20 && mMinute < 30) {
                        // For 21 to 29 the last digit picks the ones word: 23 gives MINUTE_EN[19]
                        // and MINUTE_EN[2], "TWENTY THREE".
                        str = MINUTE_EN[19] + " " + MINUTE_EN[mMinute % 10 - 1];
                    } else if (mMinute == 30) {
                        str = MINUTE_EN[20];
                    } else if (mMinute > 30 && mMinute < 40) {
                        str = MINUTE_EN[20] + " " + MINUTE_EN[mMinute % 10 - 1];
                    } else if (mMinute == 40) {
                        str = MINUTE_EN[21];
                    } else if (mMinute > 40 && mMinute < 50) {
                        str = MINUTE_EN[21] + " " + MINUTE_EN[mMinute % 10 - 1];
                    } else if (mMinute == 50) {
                        str = MINUTE_EN[22];
                    } else if (mMinute > 50 && mMinute < 60) {
                        str = MINUTE_EN[22] + " " + MINUTE_EN[mMinute % 10 - 1];
                    }
                } else if ("DmMT".equals(str)) {
                    // Tens word only: 45 gives MINUTE_EN_TENS[3], "FORTY"; minutes 0 to 9 give "".
                    int minutePart = mMinute / 10;
                    if (minutePart > 0) {
                        str = MINUTE_EN_TENS[minutePart - 1];
                    } else {
                        str = "";
                    }
                } else if ("DmST".equals(str)) {
                    // Ones word only, from the minute's last digit: 45 gives "FIVE" and 40 gives
                    // "".
                    int secondPart = mMinute % 10;
                    if (secondPart > 0) {
                        str = MINUTE_EN_ONES[secondPart - 1];
                    } else {
                        str = "";
                    }
                } else if ("Ds".equals(str)) {
                    str = String.valueOf(mSecond);
                } else if ("DsZ".equals(str)) {
                    if (mSecond < 10) {
                        str = "0" + mSecond;
                    } else {
                        str = String.valueOf(mSecond);
                    }
                } else if ("DWFS".equals(str)) {//秒针角度，每秒6度
                    str = String.valueOf((mSecond) * 6);
                } else if ("DWFSS".equals(str)) {//秒针角度，随毫秒平滑转动
                    // Second hand with milliseconds: 0.006 degree per millisecond, so 15.500
                    // seconds gives 90 + 3.0 = 93.0; how smoothly it moves depends on how often
                    // frames are drawn.
                    str = String.valueOf((mSecond) * 6 + (0.006 * mMillionSeconds));
                } else if ("Dz".equals(str)) {//时区
                    str = currentTime.getTimeZone().toString();
                } else if ("Dzzzz".equals(str)) {//时区名称
                    str = currentTime.getTimeZone().getDisplayName();
                } else if ("DseT".equals(str)) {
                    str = String.valueOf(mSecond * 6);
                } else if ("DhoT".equals(str)) {
                    str = String.valueOf((mHour12 % 12) * 30);
                } else if ("DhoTb".equals(str)) {
                    str = String.valueOf(mHour12 * 15);
                } else if ("DmoT".equals(str)) {
                    str = String.valueOf(mMinute * 6);
                } else if ("Dsm".equals(str)) {//秒数带毫秒的小数
                    // Seconds with their fraction: 15 s and 250 ms give 15.25.
                    str = String.valueOf(mSecond + (0.001 * mMillionSeconds));
                } else if ("Dms".equals(str)) {//毫秒转为秒的小数
                    str = String.valueOf((0.001 * mMillionSeconds));
                } else if ("BLP".equals(str)) {
                    // BLP adds a percent sign, as in "90%"; BLN gives the bare number for use in
                    // arithmetic.
                    str = battery + "%";
                } else if ("BLN".equals(str)) {
                    str = String.valueOf(battery);
                } else if ("BTC".equals(str)) {
                    str = "";
                } else if ("BTI".equals(str)) {
                    str = "";
                } else if ("BTCN".equals(str)) {
                    str = "";
                } else if ("BTIN".equals(str)) {
                    str = "";
                } else if ("BS".equals(str)) {
                    // A status outside these five, including the initial 0 before any battery
                    // broadcast, leaves str as "BS".
                    switch (batteryStatus) {
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            str = "unknown";
                            break;
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            str = "charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            str = "discharging";
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            str = "not charging";
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            str = "full";
                            break;
                    }
                } else if ("ZLP".equals(str)) {//低功耗模式
                    // Gives the text "true" or "false".
                    str = String.valueOf(mLowPower);
                } else if ("ZSC".equals(str)) {
                    str = "";
                } else if ("ZDEVICE".equals(str)) {
                    str = "";
                } else if ("ZMANU".equals(str)) {
                    str = "";
                } else {
                    // Every other listed name, for example the weather tags, becomes an empty
                    // string.
                    str = "";
                }
            }


            // Adds the minus set aside earlier back in front; for an empty value the result is
            // "-".
            if (startWithNegative) {
                str = "-" + str;
            }
            return str;
        }

        /**
         * Month names are indexed by month minus one and weekday names by the 0-based mWeek.
         */
        public final String[] NUMBER_CN_UPPERCASE = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};
        public final String[] WEEKS1 = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        public final String[] WEEKS2 = new String[]{"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        public final String[] WEEKS_EN = new String[]{ "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        public final String[] WEEKS_EN2 = new String[]{ "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
        /**
         * Indexed by the number minus one, up to 24, and read by DhT and DkT.
         */
        public final String[] HOUR_EN = new String[]{"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN", "TWENTY", "TWENTY ONE", "TWENTY TWO", "TWENTY THREE", "TWENTY FOUR"};
        /**
         * Indexes 0 to 19 hold one to twenty and 20 to 22 hold thirty, forty and fifty, which DmT
         * combines with the ones words.
         */
        public final String[] MINUTE_EN = new String[]{"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN", "TWENTY", "THIRTY", "FORTY", "FIFTY"};
        /**
         * Tens words for a minute tens digit of 1 to 5, read by DmMT.
         */
        public final String[] MINUTE_EN_TENS = new String[]{"TEN", "TWENTY", "THIRTY", "FORTY", "FIFTY"};
        /**
         * Ones words read by DmST; only indexes 0 to 8 are reached, since a digit is at most 9.
         */
        public final String[] MINUTE_EN_ONES = new String[]{"ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE", "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN", "SEVENTEEN", "EIGHTEEN", "NINETEEN"};
        public final String[] MONTH_EN = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    }

}
