/*
 * Lists the app's widgets in a grid and lets the user add one: two columns upright, three in
 * landscape. On a tap, a device whose maker is not listed asks the launcher to pin the widget.
 * Listed makers, systems below Android 8.0 and failed requests get a guide dialog. A pinned widget
 * sends the "action_widget_add_success" broadcast, which the receiver registered in initView turns
 * into a success toast; onDestroy unregisters it.
 */
package com.prisario.music.activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dialog.WidgetGuideDialog;
import app.util.ToolbarColorHelper;

import decoration.SpaceItemDecoration;

import com.prisario.music.activity.base.BaseActivity;

import free.download.mp3.audio.music.R;

import java.util.List;

import common.AppSettings;
import util.DimenUtils;
import util.DrawableUtils;
import util.ObjectStash;
import common.ScreenUtils;
import common.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;

import theme.Theme;
import theme.ThemeManager;

import model.WidgetInfo;

import widget.WidgetRegistry;

public class ActivityWidget extends BaseActivity {

    private RecyclerView recyclerView;
    // 特殊品牌
    private final String[] specialManufacturers = {"xiaomi", "Meizu", "vivo", "coolpad"};
    private WidgetAddSuccessReceiver addSuccessReceiver;

    /**
     * Toasts only for the add-success action; null intents and other actions are ignored.
     */
    private static class WidgetAddSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("action_widget_add_success")) {
                    ToastUtils.showWithDuration(context, R.string.dlg_add_widget_success, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * 请求固定添加一个 Widget，只能用于 Android 8.0 以上系统。
     * <p>Request pin add a Widget, which is used only on Android8.0+ system.
     *
     * @param context            Context
     * @param widgetProviderClazz Widget Provider Class
     * @return if dialog pop for request op successful, return {@code true}, else return {@code false}
     */
    private boolean requestPinWidget(Context context, Class<?> widgetProviderClazz) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Returns false below API 26 or when the launcher cannot pin, which sends the caller to
        // the guide dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !appWidgetManager.isRequestPinAppWidgetSupported()) {
            return false;
        }

        ComponentName myProvider = new ComponentName(context, widgetProviderClazz);
        String action = "action_widget_add_success";
        Intent intent = new Intent(action);
        // Request code 0 and one fixed action give every pin request the same broadcast
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, ObjectStash.getPendingIntentFlags());
        return appWidgetManager.requestPinAppWidget(myProvider, null, pendingIntent);
    }

    /**
     * Compares Build.MANUFACTURER with each listed name, ignoring case, so a device reporting a
     * listed name in upper case still matches. An empty manufacturer also counts as special.
     */
    private boolean isSpecialManufacturer() {
        String deviceManufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceManufacturer)) {
            return true;
        }
        for (String manufacturer : specialManufacturers) {
            if (manufacturer.toLowerCase().equals(deviceManufacturer.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    //注册添加成功广播
    private void registerAddReceiver(boolean register) {
        if (register) {
            addSuccessReceiver = new WidgetAddSuccessReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_widget_add_success");
            AppSettings.registerReceiver(this, addSuccessReceiver, intentFilter, true);
        } else {
            // Unregisters only when a receiver exists, so a call with false before any
            // registration does nothing.
            if (null != addSuccessReceiver) unregisterReceiver(addSuccessReceiver);
        }
    }

    //更新spanCount值
    private void updateSpanCount(boolean isLandscape) {
        // A new grid layout manager is set each time, so the grid lays out again with the new
        // column count.
        recyclerView.setLayoutManager(new GridLayoutManager(this, isLandscape ? 3 : 2));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerAddReceiver(false);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.widget);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_setting);
        ToolbarColorHelper.apply(toolbar);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Adds 8 dp of spacing between items.
        recyclerView.addItemDecoration(new SpaceItemDecoration(DimenUtils.dpToPx(this, 8)));
        boolean isLandscape = ScreenUtils.isLandscape(this);
        updateSpanCount(isLandscape);
        WidgetAdapter adapter = new WidgetAdapter(getLayoutInflater());
        // Item ids are positions, which stay stable because the list is set once here.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        adapter.setItems(WidgetRegistry.getWidgets());

        //register
        registerAddReceiver(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget;
    }

    /**
     * Binds WidgetRegistry entries. setItems must run before the list is laid out, since items
     * starts null and getItemCount reads its size.
     */
    private class WidgetAdapter extends RecyclerView.Adapter<WidgetViewHolder> {

        private List<WidgetInfo> items;
        private final LayoutInflater inflater;

        WidgetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List<WidgetInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(WidgetViewHolder holder, int position) {
            // The current theme is applied to the item view on every bind, before its content is
            // set.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            holder.bind(items.get(position));
        }

        @Override
        public WidgetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WidgetViewHolder(inflater.inflate(R.layout.activity_widget_item, parent, false));
        }
    }

    /**
     * Builds the item background once per holder from the theme current at creation. The fill is
     * translucent white on dark themes and translucent black otherwise, with the theme border
     * color and 6 dp corners.
     */
    private class WidgetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView title;
        WidgetInfo item;

        WidgetViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.widget_image);
            title = itemView.findViewById(R.id.widget_title);
            itemView.setOnClickListener(this);
            Theme theme = ThemeManager.getInstance().getTheme();
            int color = theme.isDarkTheme() ? 0x1AFFFFFF : 0x1A000000;
            int strokeColor = theme.getBorderColor();
            int radius = DimenUtils.dpToPx(ActivityWidget.this, 6);
            ViewUtils.setBackground(itemView.findViewById(R.id.widget_item), DrawableUtils.createRoundedDrawable(color, strokeColor, radius));
        }

        public void bind(WidgetInfo item) {
            this.item = item;
            image.setImageResource(item.getPreviewImage());
            title.setText(this.item.getTitle());
        }

        @Override
        public void onClick(View v) {
            // Listed manufacturers and failed pin requests fall through to the guide dialog.
            //init pin widget
            boolean special = isSpecialManufacturer();
            if (!special && requestPinWidget(ActivityWidget.this, item.getProviderClass())) {
                return;
            }
            new WidgetGuideDialog().show(getSupportFragmentManager(), null);
        }
    }
}
