/*
 * Shows the managed cities in a slide-menu RecyclerView. A row whose unique code equals the error
 * code is drawn as an "add location" entry. Every other row shows the city name, a locate marker,
 * a weather icon and the temperature. Tapping a city title reports its position through an
 * optional listener. Deleting asks CityInfoManager to remove the city and only on success removes
 * it from the list, resets the recycler view, notifies the change and runs the optional delete
 * callback. The list passed to the constructor is changed in place, so the caller's list shrinks
 * too.
 */
package com.renlerix.mhweather.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlerix.mhweather.MyApp;
import com.renlerix.mhweather.R;
import com.renlerix.mhweather.base.utils.Call;
import com.renlerix.mhweather.base.utils.Toast;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.modle.city.CityManagerItem;
import com.renlerix.mhweather.modle.weather.HWeather;
import com.renlerix.mhweather.view.SlideMenuRecyclerView;

import java.util.List;

public class CityManagerAdapter extends RecyclerView.Adapter<CityManagerAdapter.MyViewHolder> {

    private Activity activity;
    private List<CityManagerItem> dataList;
    private OnItemClickListener onItemClickListener;
    private SlideMenuRecyclerView recyclerView;
    private Call deleteCall;

    public CityManagerAdapter(Activity activity, SlideMenuRecyclerView recyclerView, List<CityManagerItem> dataList) {
        this.activity = activity;
        this.dataList = dataList;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list; a null list throws here.
        return dataList.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final CityManagerItem item = dataList.get(position);

        // In the special row the title gets the locate icon on its left and the weather text is
        // hidden; its title click does nothing.
        if (CityManagerItem.ERROR_UNIQUECODE.equals(item.uniqueCode)) {
            //定位
            holder.tvTitle.setText("添加定位");
            holder.tvCityWeather.setVisibility(View.GONE);
            Drawable drawable = MyApp.getInstance().getResources().getDrawable(R.mipmap.locate_black);
            // setCompoundDrawables draws by the drawable's bounds, so they are set to its minimum
            // size first; with empty bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.tvTitle.setCompoundDrawables(drawable, null, null, null);
            holder.tvTitleContainer.setOnClickListener(v -> {
            });
        } else {
            boolean isLocate = item.isLocate;
            // Stores whether this is the located city as a tag on the row view under the item_info
            // id.
            holder.itemView.setTag(R.id.item_info, isLocate);
            holder.tvTitle.setText(item.name);
            holder.tvCityWeather.setVisibility(View.VISIBLE);
            // Clears a left icon that a recycled holder may still carry from the special row.
            holder.tvTitle.setCompoundDrawables(null, null, null, null);
            if (isLocate) holder.vCityLocationImg.setImageResource(R.mipmap.locate_black);
            else holder.vCityLocationImg.setImageResource(0);
            holder.tvTitleContainer.setOnClickListener(v -> {
                if (this.onItemClickListener != null) {
                    this.onItemClickListener.onClick(position);
                }
            });
            // When weather or temperature is null, the matching view is left untouched.
            if (item.weather != null)
                holder.tvCityWeatherIcon.setImageResource(HWeather.getWeatherPic(item.getWeather()));
            if (item.temperature != null) holder.tvCityWeather.setText(item.temperature);
            holder.tvDelete.setOnClickListener(v -> {
                if (CityInfoManager.Companion.getInstance().deleteCurrentSelectCity(item.uniqueCode)) {
                    Toast.show("删除成功！");
                    // Removes by the position captured at bind. The range notify then rebinds
                    // every later row so that their captured positions move down by one. For
                    // example, with 5 items, deleting position 1 leaves 4 and notifies the range
                    // (1, 3).
                    dataList.remove(position);
                    recyclerView.backToNormal();
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, getItemCount() - position);
                    if (deleteCall != null) deleteCall.back();
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_city_manager, parent, false));
    }


    /**
     * Looks up each child view once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout vRoot;
        TextView tvTitle;
        LinearLayout tvTitleContainer;
        ImageView tvDelete;
        View vHelperView;
        ImageView vCityLocationImg;
        TextView tvCityWeather;
        ImageView tvCityWeatherIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            vRoot = itemView.findViewById(R.id.item_info);
            tvTitle = itemView.findViewById(R.id.item_city_name);
            tvTitleContainer = itemView.findViewById(R.id.item_city_name_container);
            tvDelete = itemView.findViewById(R.id.iv_delete);
            vHelperView = itemView.findViewById(R.id.helper_view);
            vCityLocationImg = itemView.findViewById(R.id.item_city_location_img);
            tvCityWeather = itemView.findViewById(R.id.item_city_weather);
            tvCityWeatherIcon = itemView.findViewById(R.id.item_city_weather_icon);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The delete callback runs only after a successful deletion and after the list and the
     * notifications are updated.
     */
    public void setOnItemDeleteCall(Call deleteCall) {
        this.deleteCall = deleteCall;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
