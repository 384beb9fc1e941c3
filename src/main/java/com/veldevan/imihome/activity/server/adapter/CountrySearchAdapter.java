/*
 * Shows a searchable country list in which one entry is marked as current. Each row's look comes
 * from its bean's isCurrent flag: the current row is selected, tinted and given a check icon, and
 * the others are plain. A plain row click goes to itemClickListener. Selecting a row moves the
 * current mark through the backing list, redraws every row, and then calls onItemClickListener.
 * recyclerView is set only while the adapter is attached, and binding reads its context, so rows
 * must be bound while attached.
 */
package com.veldevan.imihome.activity.server.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.adapter.fuzzy.FuzzySearchBaseAdapter;
import com.veldevan.comm.adapter.fuzzy.IFuzzySearchRule;
import com.veldevan.common.application.BaseApp;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.server.CountryModelBean;
import com.veldevan.imihome.adapter.BaseRecyclerAdapter;
import com.veldevan.third_base.model.ILIotCountry;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemViewV2;

import java.util.List;

/**
 * @Description: 根据字母搜索国家
 */
public class CountrySearchAdapter extends FuzzySearchBaseAdapter<CountryModelBean, CountrySearchAdapter.ItemHolder> {
    /**
     * Holds the bean picked most recently in onCheckedChanged, before setCountry marks it as
     * current.
     */
    private CountryModelBean toggleBean;
    /**
     * Defaults to true, so the "(+code)" suffix is shown. Only the two-argument list constructor
     * can turn it off.
     */
    private boolean showCode = true;
    /**
     * Fires on a plain row click. It is set through setItemClickListener and is separate from
     * onItemClickListener, which fires after a selection change.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener;
    /**
     * Non-null only between attach and detach. It is handed to both listeners and supplies the
     * context for the icon size in onBindViewHolder.
     */
    private RecyclerView recyclerView;
    public BaseRecyclerAdapter.OnItemClickListener onItemClickListener;

    /**
     * A null search rule is passed to the base adapter. showCode keeps its default of true.
     */
    public CountrySearchAdapter(List<CountryModelBean> dataList) {
        super(null, dataList);
    }

    public CountrySearchAdapter(List<CountryModelBean> dataList, boolean showCode) {
        super(null, dataList);
        this.showCode = showCode;
    }

    public CountrySearchAdapter(IFuzzySearchRule onceSearchRule, List<CountryModelBean> dataList) {
        super(onceSearchRule, dataList);
    }


    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Returns the first bean in getDataList whose isCurrent is true, or null when no bean is
     * marked.
     */
    public CountryModelBean getToggle() {
        for (CountryModelBean bean : getDataList()) {
            if (bean.isCurrent()) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Compares beans by reference, not equals, across getBackDataList. The given instance becomes
     * current and every other bean is cleared, so only entries in that list change.
     */
    private void setCountry(CountryModelBean toggle) {
        for (CountryModelBean bean : getBackDataList()) {
            bean.setCurrent(bean == toggle);
        }
    }

    /**
     * Forwards to onItemClickListener only. A null listener is skipped.
     */
    private void notifyItemClick(RecyclerView recyclerView, View buttonView, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(recyclerView, buttonView, position);
        }
    }

    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Reads the holder's adapter position when the click happens, so the reported index
        // follows later inserts or moves.
        holder.countryItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, view, holder.getAdapterPosition());
                }
            }
        });
        // Unlike the click handler, this one uses the position captured at bind time to choose the
        // bean.
        holder.countryItemView.setOnSelectedListener(new SettingsItemViewV2.OnSelectedListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                // Marks the bean, redraws all rows so the highlight moves, and only then notifies
                // the listener. The listener therefore sees the new current state.
                toggleBean = mDataList.get(position);
                setCountry(toggleBean);
                notifyDataSetChanged();
                notifyItemClick(recyclerView, view, position);
            }

        });
        ILIotCountry appCountry = mDataList.get(position).getAppCountry();
        // The checkbox is always hidden. The selected state is shown through the title color and
        // the icon instead.
        holder.countryItemView.getSelectCheckBox().setVisibility(View.GONE);
        Log.d("TAG", "onBindViewHolder: mDataList.get(position).isCurrent() " + mDataList.get(position).isCurrent() + " position " + position);
        // A current row gets selected state, the main color and the check icon. Other rows get the
        // default title color and a hidden icon.
        if (mDataList.get(position).isCurrent()) {
            holder.countryItemView.setSelect(true);
            holder.countryItemView.setTitleColor(BaseApp.getContext().getResources().getColor(R.color.new_main_color));
            holder.countryItemView.setICon(R.drawable.icon_right_togle);
        } else {
            holder.countryItemView.setTitleColor(BaseApp.getContext().getResources().getColor(R.color.settings_title_text_color_v2));
            holder.countryItemView.setSelect(false);
            holder.countryItemView.getIconView().setVisibility(View.GONE);
        }

        // Sets the icon to 20dp square on every bind. This uses recyclerView's context, so it
        // throws if the adapter is not attached.
        ViewGroup.LayoutParams iconLayoutParams = holder.countryItemView.getIconView().getLayoutParams();
        iconLayoutParams.width = com.veldevan.comm.util.DisplayUtils.dip2px(recyclerView.getContext(), 20);
        iconLayoutParams.height = com.veldevan.comm.util.DisplayUtils.dip2px(recyclerView.getContext(), 20);

        // With showCode, area name "Chile" and code 56 give the title "Chile(+56)". Otherwise the
        // title is the area name alone.
        if (showCode) {
            holder.countryItemView.setTitle(appCountry.getAreaName().concat("(+" + appCountry.getCode() + ")"));
        } else {
            holder.countryItemView.setTitle(appCountry.getAreaName().concat(""));
        }

    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent, as RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_country, parent, false);
        return new ItemHolder(itemView);
    }

    /**
     * Holds the row's settings item view and hides its divider line once, when the holder is
     * created.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        SettingsItemViewV2 countryItemView;

        ItemHolder(View itemView) {
            super(itemView);
            countryItemView = itemView.findViewById(R.id.list_country_search);
            countryItemView.seLineViewVisibility(View.GONE);
        }
    }
}
