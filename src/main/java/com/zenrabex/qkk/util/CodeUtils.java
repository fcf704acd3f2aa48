/*
 * A shared instance draws a captcha image and remembers its text. createBitmap picks four symbols
 * from CHARS and draws them on a 240x90 light gray bitmap, each with a random dark color, skew and
 * height, then adds four random lines. It stores the symbols so getCode can return them for
 * comparison. getCode returns an empty string before the first createBitmap and a new code after
 * each call.
 */
package com.zenrabex.qkk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码: createBitmap()生成新的随机码和图片, getCode()返回最近一次的码
 */
public class CodeUtils {
    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 240, HEIGHT = 90;
    private static final CodeUtils sInstance = new CodeUtils();

    private final Random mRandom = new Random();
    private String mCode = "";

    public static CodeUtils getInstance() {
        return sInstance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[mRandom.nextInt(CHARS.length)]);
        }
        mCode = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // The width splits into CODE_LENGTH + 1 columns of 48px. Symbol i starts at x = 48 * (i +
        // 0.5), i.e. 24, 72, 120 and 168, which leaves room on the right for the last glyph.
        int step = WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            // Skew is between -0.5 and 0.5.
            paint.setTextSkewX(mRandom.nextFloat() - 0.5f);
            // The baseline is 58.5 plus an offset from -9 to +8, so it lands between 49.5 and 66.5
            // px for 54px text.
            float y = HEIGHT * 0.65f + mRandom.nextInt(HEIGHT / 5) - HEIGHT / 10f;
            canvas.drawText(String.valueOf(mCode.charAt(i)), step * (i + 0.5f), y, paint);
        }
        // 干扰线
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public String getCode() {
        return mCode;
    }

    private int randomColor() {
        // Each channel stays below 160, so letters and lines are darker than the 238 gray
        // background.
        return Color.rgb(mRandom.nextInt(160), mRandom.nextInt(160), mRandom.nextInt(160));
    }
}
