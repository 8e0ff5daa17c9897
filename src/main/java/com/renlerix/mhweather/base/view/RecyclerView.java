/*
 * Extends the AndroidX RecyclerView with chainable setup calls for layout managers,
 * pull-to-refresh through a parent SwipeRefreshLayout, and a load-more trigger at the end of the
 * list. The nested Adapter takes a model list and a CreateCall factory. Each holder it creates is
 * linked back to the adapter, gets onCreate, and receives clicks on its root view. Holders pass
 * adapter positions through Adapter.index before binding, handling clicks and looking up models,
 * so overriding index shifts all three together. Load-more uses refreshingMore as a latch: the
 * scroll listener sets it before calling back, and the caller clears it with
 * setRefreshingMore(false) to allow the next trigger.
 */
package com.renlerix.mhweather.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlerix.mhweather.R;
import com.renlerix.mhweather.base.utils.Call;

import java.util.List;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView{

    /**
     * Adapter whose item count follows the model list and whose holders come from the CreateCall
     * given to the constructor.
     */
    public static class Adapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder>{
        private RecyclerView.CreateCall createCall;
        protected List<?> models;
        /**
         * Most recently created holder, overwritten on every onCreateViewHolder call and returned
         * by getHolder.
         */
        private RecyclerView.ViewHolder holder;

        public Adapter(List<?> models, RecyclerView.CreateCall createCall){
            this.models = models;
            this.createCall = createCall;
        }

        /**
         * The adapter is attached before onCreate runs, so onCreate can already use getAdapter and
         * model. The holder becomes the click listener of its own root view. Returns null when no
         * factory was given.
         */
        protected ViewHolder createViewHolder(RecyclerView.CreateCall createCall, ViewGroup parent, int viewType) {
            if (createCall != null){
                ViewHolder viewHolder = createCall.back(parent, viewType).adapter(this);
                viewHolder.onCreate();
                viewHolder.itemView.setOnClickListener(viewHolder);
                return viewHolder;
            }
            return null;
        }

        public ViewHolder getHolder() {
            return holder;
        }

        @Override
        public int getItemCount() {
            return modelsSize();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        public List<?> getModels(){
            return models;
        }

        /**
         * Maps an adapter position to a model index; the default is identity. onBindViewHolder,
         * removeItem and ViewHolder.onClick all go through it, so an override changes all of them
         * at once.
         */
        protected int index(int position){
            return position;
        }

        protected int modelsSize(){
            // A null model list counts as zero items, so getItemCount is 0 before any list is set.
            return null == models ? 0 : models.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.onBind(index(position));
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return holder = createViewHolder(createCall, parent, viewType);
        }

        /**
         * The model is removed only when the mapped index is inside the list; for example, with
         * the default index, removeItem(2) on a five-element list removes element 2 and leaves
         * four.
         */
        public Adapter removeItem(int position){
            int index = index(position);
            if (null != this.models && index > -1 && index < this.models.size())
                this.models.remove(index);
            notifyItemRemoved(position);
            return this;
        }

        /**
         * Only swaps the reference and sends no change notification, so the caller refreshes the
         * view after replacing the list.
         */
        public Adapter setModels(List<?> models){
            this.models = models;
            return this;
        }
    }

    /**
     * Base holder that inflates its own layout and serves as the click listener for its item view.
     */
    public abstract static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder implements View.OnClickListener{
        private Adapter adapter;

        public ViewHolder(ViewGroup parent, int layoutId) {
            // attachToRoot is false because the RecyclerView adds the item view to the parent
            // itself.
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        /**
         * Private, and called from Adapter.createViewHolder before onCreate.
         */
        private ViewHolder adapter(Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public <V extends View> V findView(int id) {
            return null == this.itemView ? null : this.itemView.findViewById(id);
        }

        public Adapter getAdapter() {
            return adapter;
        }

        public abstract void onBind(int index);

        public void onClick(int index, int position){
        }

        public void onClick(int index, int position, View v){
        }

        /**
         * Clicks on the root view go to the two-argument onClick; clicks on any other view that
         * uses this holder as its listener go to the three-argument form.
         */
        @Override
        public void onClick(View v){
            int adapterPosition = getAdapterPosition();
            // NO_POSITION means the holder has no current adapter position, so the click is
            // dropped.
            if (NO_POSITION == adapterPosition)
                return;
            // Needs the adapter set by createViewHolder; a holder built outside the adapter has a
            // null adapter here.
            int index = this.adapter.index(adapterPosition);
            if (this.itemView.equals(v))
                onClick(index, adapterPosition);
            else
                onClick(index, adapterPosition, v);
        }

        public abstract void onCreate();

        /**
         * Returns null when the list is null or empty; otherwise the element at index, cast
         * unchecked to whatever type the caller assigns it to.
         */
        public <M> M model(int index){
            return (M) (this.adapter.modelsSize() > 0 ? this.adapter.models.get(index) : null);
        }

        /**
         * Unchecked cast of the view's tag; a null view gives null.
         */
        protected <V> V viewTag(View v) {
            return null != v ? (V) v.getTag() : null;
        }
    }

    /**
     * Holder for layouts that need no setup or binding; both hooks do nothing.
     */
    public static class StaticViewHolder extends ViewHolder{

        public StaticViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onBind(int index) {

        }

        @Override
        public void onCreate() {

        }
    }

    /**
     * Factory that builds a holder for a parent and view type, called from
     * Adapter.createViewHolder.
     */
    public interface CreateCall {
        ViewHolder back(ViewGroup parent, int viewType);
    }

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Casts the installed adapter, so it returns null when none is set and throws
     * ClassCastException for any other adapter type.
     */
    public Adapter adapter(){
        return (Adapter)getAdapter();
    }

    /**
     * Stores one external listener, replacing any earlier one. It receives events only while the
     * setRefreshMore listener is installed.
     */
    public RecyclerView addOnOutScrollListener(OnScrollListener onOutScrollListener) {
        this.onOutScrollListener = onOutScrollListener;
        return this;
    }

    /**
     * num is the span count, the number of columns in a vertical grid.
     */
    public RecyclerView beGrid(int num){
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), num);
        setLayoutManager(layoutManager);
        return this;
    }

    public RecyclerView beLinearH(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        return this;
    }

    public RecyclerView beLinearV(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        return this;
    }

    /**
     * Works only when the direct parent is a SwipeRefreshLayout, so the view must already be
     * inside it; otherwise nothing changes and vSwipe stays unset.
     */
    public RecyclerView beSwipeRefresh(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        ViewParent parent = getParent();
        if (parent instanceof SwipeRefreshLayout){
            vSwipe = (SwipeRefreshLayout) parent;
            vSwipe.setOnRefreshListener(refreshListener);
            vSwipe.setProgressBackgroundColorSchemeResource(android.R.color.white);
            vSwipe.setColorSchemeResources(R.color.color);
        }
        return this;
    }

    public RecyclerView setHasFixedSize(){
        super.setHasFixedSize(true);
        return this;
    }

    /**
     * The old listener is always removed first, so at most one load-more listener is attached;
     * passing null just detaches it.
     */
    public RecyclerView setRefreshMore(Call onRefreshMoreCall){
        if (null == onRefreshMoreCall){
            removeOnScrollListener(onScrollListener);
            onScrollListener = null;
        }else{
            removeOnScrollListener(onScrollListener);
            addOnScrollListener(onScrollListener = new OnScrollListener() {

                int mDy, lastVisibleItemPosition;
                // Captured when the listener is created, so a LinearLayoutManager or subclass
                // (such as the GridLayoutManager from beGrid) must be set before this call; any
                // other type throws ClassCastException here.
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();

                @Override
                public void onScrollStateChanged(@NonNull androidx.recyclerview.widget.RecyclerView rv, int newState) {
                    super.onScrollStateChanged(rv, newState);
                    if (null != onOutScrollListener)
                        onOutScrollListener.onScrollStateChanged(rv, newState);
                    // Fires when scrolling has stopped, the last item is visible, the last scroll
                    // was not upward and no load is in progress. Example: with 20 items and last
                    // visible position 19, 19 + 1 == 20 triggers the callback.
                    if (!refreshingMore && newState == SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == manager.getItemCount() && mDy >= 0) {
                        refreshingMore = true;
                        onRefreshMoreCall.back();
                    }
                }

                @Override
                public void onScrolled(@NonNull androidx.recyclerview.widget.RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    if (null != onOutScrollListener)
                        onOutScrollListener.onScrolled(rv, dx, dy);
                    // Recorded on every scroll event so the idle check above has current values
                    // when scrolling stops.
                    lastVisibleItemPosition = manager.findLastVisibleItemPosition();
                    mDy = dy;
                }
            });
        }
        return this;
    }

    /**
     * Does nothing unless beSwipeRefresh found a SwipeRefreshLayout parent.
     */
    public RecyclerView setRefreshing(boolean refreshing){
        if (null != vSwipe)
            vSwipe.setRefreshing(refreshing);
        return this;
    }

    /**
     * Pass false once loading more has finished; until then the load-more callback cannot fire
     * again.
     */
    public RecyclerView setRefreshingMore(boolean refreshingMore) {
        this.refreshingMore = refreshingMore;
        return this;
    }

    public SwipeRefreshLayout swipeRefreshLayout(){
        return vSwipe;
    }

    /**
     * onOutScrollListener is the external listener; onScrollListener is the internal load-more
     * listener managed by setRefreshMore.
     */
    private OnScrollListener onOutScrollListener, onScrollListener;
    private SwipeRefreshLayout vSwipe;
    private boolean refreshingMore;
}
