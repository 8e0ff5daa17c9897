/*
 * View and display helpers: converting between dp, sp and px, reading screen size, switching
 * visibility, inflating layouts and applying colours, text sizes and drawables. Most view methods
 * ignore null views and return their argument for chaining. Screen metrics come from the window
 * manager of the application instance, and the static fields are filled from them once when the
 * class first loads, so MyApp.getInstance() must already return a context at that point.
 */
package com.renlerix.mhweather.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;

import com.renlerix.mhweather.MyApp;

public class Ui {
    /**
     * These values are read once at class load; px2dip divides by density, so it does not follow
     * later display changes.
     */
    public static float density = getDisplayMetrics().density;
    public static float densityDpi = getDisplayMetrics().densityDpi;

    public static int height = getScreenHeight();
    public static int width = getScreenWidth();

    public static <V extends View> V colorBg(V v, int color) {
        if (v != null) {
            // Here color is a colour resource id resolved through the view's resources, unlike the
            // varargs colorText below, which takes a ready ARGB value.
            v.setBackgroundColor(v.getResources().getColor(color));
        }
        return v;
    }

    public static <V extends TextView> V colorText(V v, int color) {
        if (v != null) {
            v.setTextColor(v.getResources().getColor(color));
        }
        return v;
    }

    public static <V extends TextView> void colorText(int color, V... vps) {
        if (vps != null) {
            for (V v : vps) {
                if (v != null) {
                    v.setTextColor(color);
                }
            }
        }
    }

    public static int dip2px(float dpValue) {
        // The cast truncates rather than rounds: at density 1.5, 3 dp is 4.5 px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, MyApp.getInstance().getResources().getDisplayMetrics());

    }

    public static int dip2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, MyApp.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * @param v  the parent view to search in
     * @param id the view id
     * @return the view with id given
     */
    public static <V extends View> V find(View v, int id) {
        return (V) ((v == null) ? null : v.findViewById(id));
    }

    public static int getColorWithAlpha(float alpha, int baseColor) {
        // Alpha is clamped to 0–1, scaled to 0–255 and moved into the top byte, while the low 24
        // bits of baseColor are kept. The two never overlap, so the sum works as a bitwise merge:
        // 0.5 with 0xFF0000 gives 127, so the result is 0x7FFF0000.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;

    }

    public static DisplayMetrics getDisplayMetrics() {
        return getDisplayMetrics(MyApp.getInstance());
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each call fills a new DisplayMetrics from the default display.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static boolean getLocalVisibleRect(View v) {
        return v == null ? false : v.getLocalVisibleRect(new Rect());
    }

    public static int getScreenHeight() {
        return getDisplayMetrics(MyApp.getInstance()).heightPixels;

    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics(MyApp.getInstance()).widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Resources res) {
        int statusHeight = 0;

        try {
            // The height resource id is read by reflection from the internal dimen class; any
            // failure is printed and leaves the result at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = res.getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusHeight;
    }

    public static <V extends View> V hide(V v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
        return v;
    }

    public static void hide(View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

    }

    public static <V extends View> V inflate(int layoutId, ViewGroup parent) {
        return inflate(layoutId, parent, true);
    }

    public static <V extends View> V inflate(int layoutId, ViewGroup parent, boolean attachToRoot) {
        // Inflation never attaches directly, so the returned view is the inflated root rather than
        // the parent, and a non-null parent still supplies its layout params. When attaching is
        // asked for, addView does it afterwards.
        V v = (V) LayoutInflater.from(parent == null ? MyApp.getInstance() : parent.getContext()).inflate(layoutId, parent, false);
        if (attachToRoot && parent != null) {
            parent.addView(v);
        }
        return v;
    }

    public static <V extends View> V inflateOnly(int layoutId, ViewGroup parent) {
        return inflate(layoutId, parent, false);
    }

    public static void invisible(View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    public static boolean isShow(View view) {
        return view == null ? false : view.isShown();

    }

    public static int px2dip(int pxValue) {
        // Adding 0.5 before the cast rounds the result: at density 2.0, 45 px gives 23 dp.
        return (int) (pxValue / density + 0.5f);

    }

    public static <V extends View> V remove(final V v) {
        if (v != null) {
            final ViewParent parent = v.getParent();
            if (parent != null) {
                final ViewGroup vg = (ViewGroup) parent;
                // Removal is posted 100 ms later on the parent, so the returned view is still
                // attached when the method returns. The parent is cast to ViewGroup.
                vg.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        vg.removeView(v);
                    }
                }, 100);
            }
        }
        return v;
    }

    // 1左，2上，3右，4下
    public static void setDrawable(TextView view, int src, int Orientation) {
        Drawable drawable = MyApp.getInstance().getResources().getDrawable(
                src);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first. Orientation values other than 1–4 load the drawable but set nothing.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        if (Orientation == 1) {
            view.setCompoundDrawables(drawable, null, null, null);
        } else if (Orientation == 2) {
            view.setCompoundDrawables(null, drawable, null, null);
        } else if (Orientation == 3) {
            view.setCompoundDrawables(null, null, drawable, null);
        } else if (Orientation == 4) {
            view.setCompoundDrawables(null, null, null, drawable);
        }
    }

    public static void setLayoutHeight(View view, int height) {
        if (view != null) {
            // A view without layout params fails here; the exception is printed and the height
            // stays as it was.
            try {
                ViewGroup.LayoutParams linearParams = view.getLayoutParams();
                linearParams.height = height;
                view.setLayoutParams(linearParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static <V extends View> V show(V v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
        return v;
    }

    public static void show(View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static <V extends TextView> V sizeText(V v, int size_id) {
        if (v != null) {
            // getDimension already returns pixels, so the size is applied as PX to avoid scaling
            // it a second time.
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, v.getResources()
                    .getDimension(size_id));
        }
        return v;
    }

    /* 将sp值转换为px值，保证文字大小不变 */
    public static int sp2px(int spValue) {
        // Uses the system display metrics, whereas dip2px uses the application's resources.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, Resources.getSystem().getDisplayMetrics());
    }

    public static <V extends View> V toggle(V view) {
        // Only VISIBLE counts as shown, so an INVISIBLE or GONE view becomes VISIBLE and a VISIBLE
        // one becomes GONE; a null view is returned as null.
        return toggle(view, !visible(view));
    }

    public static <V extends View> V toggle(V view, boolean isVisible) {
        return isVisible ? show(view) : hide(view);
    }

    public static boolean visible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
