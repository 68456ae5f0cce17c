/*
 * Maps between data indices and RecyclerView adapter indices when native ad slots, header rows and
 * footer rows are mixed into one list. toAdapterPosition, toDataPosition, toAdapterCount and
 * isAdPosition all shift by headerCount and by each slot in the ascending adPositions array, and
 * they skip the ad shift while enabled is false. Containers made by createAdContainer are kept so
 * that destroyAds can release them. The nested view holder themes each ad view once the container
 * reports it.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import free.download.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import adapter.PositionMapper;
import common.AppSettings;
import util.DimenUtils;
import util.DrawableUtils;
import util.ViewUtils;
import theme.ThemeTagHandler;
import theme.Theme;
import theme.ThemeManager;

/**
 * RecyclerView 广告位置映射器
 * 负责数据列表索引与 Adapter 物理索引的相互转换（插入广告后位置会发生偏移）
 */
public class NativeAdPositionMapper implements PositionMapper {

    private final Context context;
    /**
     * Every container created by createAdContainer, kept for destroyAds.
     */
    private final List<NativeAdsContainer> containers;
    /**
     * Data indices at which an ad slot is inserted, in ascending order; the loops stop at the
     * first slot past the index. The array is empty when ads are disabled at construction, which
     * turns every mapping into a plain header shift.
     */
    private final int[] adPositions;
    /**
     * When false, the mappings ignore adPositions but still apply headerCount and footerCount.
     */
    private boolean enabled = true;
    private int headerCount;
    private int footerCount;

    public NativeAdPositionMapper(Context context, boolean disableAd) {
        this.context = context;
        this.adPositions = disableAd ? new int[0] : new int[]{12};
        this.containers = new ArrayList<>();
    }

    public void setAdEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 将数据列表索引转换为 Adapter 项索引（适配广告和 Header 占位）
     */
    @Override
    public int toAdapterPosition(int dataPosition) {
        if (dataPosition < 0) {
            // Negative indices are returned unchanged, without the header shift.
            return dataPosition;
        }
        if (enabled) {
            // Each slot at or below the index pushes it along by one. Example with slot 12 and
            // headerCount 1: data 11 gives 12, and data 12 gives 14, leaving adapter index 13 for
            // the ad.
            for (int adPosition : adPositions) {
                if (dataPosition >= adPosition) {
                    dataPosition++;
                } else {
                    break;
                }
            }
        }
        return dataPosition + headerCount;
    }

    /**
     * 将 Adapter 项索引转换回数据列表索引（剔除广告和 Header 占位）
     */
    @Override
    public int toDataPosition(int adapterPosition) {
        // Reverses toAdapterPosition: each slot whose adapter index (slot plus headerCount) is at
        // or below the given index removes one. Example with slot 12 and headerCount 1: adapter 14
        // gives 12 and adapter 12 gives 11. The ad index 13 also gives 11, so only isAdPosition
        // tells the ad apart from data 11.
        int dataPosition = adapterPosition;
        if (enabled) {
            for (int adPos : adPositions) {
                if (adapterPosition >= adPos + headerCount) {
                    dataPosition--;
                } else {
                    break;
                }
            }
        }
        return dataPosition - headerCount;
    }

    /**
     * 获取数据总量在 Adapter 层占的总数（包含广告和 Header/Footer）
     */
    public int toAdapterCount(int dataCount) {
        // An empty list reports 0 rows, so header and footer rows are not counted when there is no
        // data.
        if (dataCount == 0) {
            return 0;
        }
        if (enabled) {
            int count = dataCount;
            for (int i = 0; i < adPositions.length; ++i) {
                // Slot i is counted once dataCount reaches the slot index minus the slots before
                // it. Example with slot 12: 12 items give 13, with the ad after the last item, and
                // 11 items give 11; with headerCount 1 and footerCount 1, 20 items give 23.
                if (dataCount >= adPositions[i] - i) {
                    count++;
                } else {
                    break;
                }
            }
            dataCount = count;
        }
        return dataCount + headerCount + footerCount;
    }

    public NativeAdsContainer createAdContainer(int layoutResId) {
        // Each container starts loading at once with the given layout and auto control turned off,
        // and is recorded for destroyAds.
        NativeAdsContainer container = new NativeAdsContainer(context);
        container.setGroupName("ADMOB_NATIVE_BANNER");
        container.setAutoControl(false);
        container.setInflateLayoutId(layoutResId);
        container.loadAd();
        containers.add(container);
        return container;
    }

    public boolean isFooterAd(int adapterPosition, int dataCount) {
        // Footer rows are the last footerCount rows of toAdapterCount(dataCount).
        return footerCount > 0 && adapterPosition >= toAdapterCount(dataCount) - footerCount;
    }

    public boolean isHeaderPosition(int adapterPosition) {
        return adapterPosition < headerCount;
    }

    /**
     * 判断当前的物理索引是否正属于广告坑位
     */
    public boolean isAdPosition(int adapterPosition) {
        if (adapterPosition < headerCount) {
            return false;
        }
        if (enabled) {
            // Works on the index without headers and matches only an exact slot; e.g. slot 12 with
            // headerCount 1 makes adapter index 13, and no other index, an ad.
            int dataPos = adapterPosition - headerCount;
            for (int adPos : adPositions) {
                if (dataPos < adPos) {
                    return false;
                }
                if (dataPos == adPos) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 彻底销毁并释放占用的广告容器资源
     */
    public void destroyAds() {
        // Destroys each container that createAdContainer created.
        for (NativeAdsContainer container : containers) {
            container.destroy();
        }
    }

    public void setFooterCount(int count) {
        footerCount = count;
    }

    public void setHeaderCount(int count) {
        headerCount = count;
    }

    /**
     * 应用自定义 ViewHolder，负责在广告被加载完毕后，按应用主题设置背景和色彩
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder implements ThemeTagHandler, NativeAdsContainer.OnNativeViewChangedListener {
        /**
         * Theme applied to ad views. It is captured at construction and replaced by bindTheme.
         */
        private Theme adTheme;

        /**
         * itemView must be a NativeAdsContainer, because it is cast in order to register this
         * holder as its view-change listener.
         */
        public NativeAdViewHolder(View itemView) {
            super(itemView);
            adTheme = ThemeManager.getInstance().getTheme();
            ((NativeAdsContainer) itemView).setOnNativeViewChangedListener(this);
        }

        @Override
        public void onNativeAdViewChanged(NativeAdView view) {
            // Applies adTheme whenever the container reports a new ad view, so an ad that arrives
            // later still gets the most recently bound theme.
            if (view != null) {
                ThemeManager.getInstance().applyTheme(view, adTheme, this);
            }
        }

        @Override
        public boolean applyThemeAttribute(Theme theme, Object tag, View view) {
            if ("nativeAdButton".equals(tag)) {
                int dp2 = DimenUtils.dpToPx(view.getContext(), 2.0f);
                ViewUtils.setBackground(view, DrawableUtils.createRoundedSelector(
                        AppSettings.getColor(view.getContext(), R.color.appwall_color_install_green),
                        0x1AFFFFFF, dp2));
                return true;
            } else if ("nativeAdBackground".equals(tag)) {
                view.setBackgroundColor(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
                return true;
            } else if ("nativeAdDivider".equals(tag)) {
                int dividerColor = theme.isLightTheme() ? 0x1A000000 : ((theme.isPictureTheme() || theme.isCustomTheme()) ? 0x1AFFFFFF : 0x33FFFFFF);
                view.setBackgroundColor(dividerColor);
                return true;
            } else if ("nativeAdFlag".equals(tag)) {
                ((TextView) view).setTextColor(theme.getTextColor());
                view.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : 0x33FFFFFF);
                return true;
            }
            return false;
        }

        public void bindTheme(Theme theme) {
            // A null theme keeps the previous adTheme for later ad views, but null is still passed
            // to applyTheme for itemView.
            if (theme != null) {
                adTheme = theme;
            }
            ThemeManager.getInstance().applyTheme(itemView, theme, this);
        }
    }
}
