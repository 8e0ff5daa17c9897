/*
 * A RecyclerView whose city rows can be swiped left to show a delete button, by giving a row's
 * content layout a negative left margin. On touch down it closes any open row, records the touch
 * point and finds the touched holder's delete button and content view. On move, a mostly
 * horizontal leftward drag sets the margin to the drag distance, capped at the button width. On up
 * or cancel the row snaps fully open if dragged at least half the button width, and back to 0
 * otherwise. The fields describe only the last touched row, so at most one row is open at a time.
 */
package com.renlerix.mhweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.adapter.CityManagerAdapter;
import com.renlerix.mhweather.base.utils.Ui;

public class SlideMenuRecyclerView extends RecyclerView {
    public boolean isDeleteShow = false;//是否有删除按钮正在显示
    /**
     * Read once at construction, so a later change of screen width is not picked up.
     */
    public int screenWidth;
    private int downX;
    private int downY;
    private ImageView btnDelete;
    private LinearLayout vRoot;
    private int btnDeleteWidth;
    private LinearLayout.LayoutParams mLayoutParams;
    private CityManagerAdapter.MyViewHolder viewHolder;//当前的view控制器
    /**
     * Comes from the row's item_info tag and is null when no tag is set.
     */
    private Boolean isCannotSlide;

    public SlideMenuRecyclerView(Context context) {
        super(context);
        screenWidth = Ui.getScreenWidth();
    }

    public SlideMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenWidth = Ui.getScreenWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doActionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events return here directly, so the call to super below runs only for the
                // other actions.
                return doActionMove(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doActionUp();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 记录手指按下时的坐标和当前的viewHolder
     */
    private void doActionDown(MotionEvent event) {
        if (isDeleteShow) {
            // Closes the row opened by the previous gesture, using that row's params, before the
            // new row is looked up.
            backToNormal();
        }
        //获取按下时的x坐标，这个坐标是相对于父控件的，即recyclerView
        downX = (int) event.getX();
        downY = (int) event.getY();
        // A touch on no row, or on another holder type, returns at the cast and drops the previously
        // touched row's layout params, so the gesture slides no row.
        View childView = findChildViewUnder(event.getX(), event.getY());
        try {
            viewHolder = (CityManagerAdapter.MyViewHolder) getChildViewHolder(childView);
        } catch (Exception e) {
            mLayoutParams = null;
            return;
        }
        View view = viewHolder.itemView;
        // The tag is read from the item view, not from the item_info child found below.
        isCannotSlide = (Boolean) view.getTag(R.id.item_info);
        btnDelete = (ImageView) view.findViewById(R.id.iv_delete);
        vRoot = (LinearLayout) view.findViewById(R.id.item_info);
        // Uses the width in the button's layout params, so the layout must give the button a fixed
        // pixel width.
        btnDeleteWidth = btnDelete.getLayoutParams().width;//获取删除按钮的宽度

        mLayoutParams = (LinearLayout.LayoutParams) vRoot.getLayoutParams();
        // Fixing the content at screen width means the left margin moves it by exactly that many
        // pixels.
        mLayoutParams.width = screenWidth;
        vRoot.setLayoutParams(mLayoutParams);
    }

    /**
     * 当手指左右滑动时，删除按钮跟着滚动
     */
    private boolean doActionMove(MotionEvent event) {
        try {
            // A null tag throws on unboxing and is caught below, so untagged rows behave like rows
            // that cannot slide.
            if (mLayoutParams == null || isCannotSlide) {
                return super.onTouchEvent(event);
            }
        } catch (Exception e) {
            return super.onTouchEvent(event);
        }
        int dx = (int) (event.getX() - downX);
        int dy = (int) (event.getY() - downY);
        // A drag counts as horizontal only if |dx| > |dy|; equal values fall through to normal
        // scrolling.
        if (Math.abs(dx) - Math.abs(dy) > 0) {
            if (event.getX() < downX) {//向左滑动
                // With a 200 px button, a drag of dx = -80 sets the margin to -80, while dx = -250
                // is capped at -200.
                int leftMargin = -dx >= btnDeleteWidth ? -btnDeleteWidth : dx;
                mLayoutParams.leftMargin = leftMargin;
                vRoot.setLayoutParams(mLayoutParams);
            }
            // A rightward horizontal drag is also consumed, though it leaves the margin alone.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 手指放开时，根据滑动距离，判断删除按钮的滚动位置，滑动超过删除按钮宽度的1/2,继续滚动至完全显示，
     * 否则恢复最初状态
     */
    private void doActionUp() {
        if (mLayoutParams == null) {
            return;
        }
        // With a 200 px button, a margin of -100 gives 100 >= 100 and opens the row fully, while
        // -99 springs back to 0.
        if (-mLayoutParams.leftMargin >= (btnDeleteWidth / 2)) {
            mLayoutParams.leftMargin = -btnDeleteWidth;
            isDeleteShow = true;
        } else {
            backToNormal();
        }
        vRoot.setLayoutParams(mLayoutParams);
    }

    public void backToNormal() {
        // Acts on the last touched row's params and view, so at least one touch down must have hit
        // a row first.
        mLayoutParams.leftMargin = 0;
        vRoot.setLayoutParams(mLayoutParams);
        isDeleteShow = false;
    }
}
