/*
 * Binds a list of card items into a RecyclerView. Each row shows a gold count and a large image
 * sized from the screen width, loaded with rounded corners from bundled assets. Each item's image
 * path is reduced to its file name and mapped into the asset folder before loading. Row taps go to
 * an optional callback set through setCallBack, which receives the position and the item.
 */
package com.renlerix.mhweather.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.bean.CardItemBean;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.VH> {

    private List<CardItemBean> data;
    private Activity activity;

    private LayoutInflater inflater;

    public CardListAdapter(Activity activity, List<CardItemBean> data) {
        super();
        this.activity = activity;
        this.data = data;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(inflater.inflate(R.layout.adapter_card_list, parent, false));
    }

    /**
     * Turns on fake bold through each view's own paint, so the setting stays on a recycled holder
     * for later binds.
     */
    private void addBlod(TextView... tvs) {
        if (tvs == null) return;
        for (TextView t : tvs) {
            TextPaint tp = t.getPaint();
            tp.setFakeBoldText(true);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        final CardItemBean bean = data.get(position);
        holder.coinTv.setText("" + bean.getCover_gold());
        addBlod(holder.coinTv, holder.jTv);

        // Image width is the screen width less 50dp of margin; for example, 1080px at density 3
        // gives 1080 - 150 = 930px.
        int sw = getScreenWidth(activity) - dip2px(activity, 50);

        // Keeps a 694:360 aspect ratio with integer division; with sw 930, h = 930*360/694 = 482.
        int h = sw * 360 / 694;

        ViewGroup.LayoutParams lp = holder.bigIv.getLayoutParams();
        lp.width = sw;
        lp.height = h;
        holder.bigIv.setLayoutParams(lp);

        Glide.with(activity)
                .load(getImgName(bean.getBig_img()))
                .centerCrop()
                .bitmapTransform(new RoundedCornersTransformation(Glide.get(activity).getBitmapPool(), dip2px(activity, 10), 0))
                .into(holder.bigIv);
        // The callback receives the position captured when this row was bound, not a position
        // looked up at click time.
        holder.itemView.setOnClickListener(v -> {
            if (mCallBack != null) mCallBack.click(position, bean);
        });
    }

    private String getImgName(String s) {
        try {
            int idx = s.lastIndexOf("/");
            return "file:///android_asset/card/card_" + s.substring(idx + 1).replace("jpg", "webp");
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }

    /**
     * Looks up the three child views once per inflated row and reuses them on every bind.
     */
    static class VH extends RecyclerView.ViewHolder {

        ImageView bigIv;
        TextView coinTv, jTv;

        public VH(View itemView) {
            super(itemView);
            bigIv = itemView.findViewById(R.id.bigIv);
            coinTv = itemView.findViewById(R.id.coinTv);
            jTv = itemView.findViewById(R.id.jTv);
        }

    }


    private CallBack mCallBack;

    public void setCallBack(CallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface CallBack {
        void click(int p, CardItemBean bean);
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; 10dp at density 2.75 is 27.5 +
     * 0.5, which gives 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

}
