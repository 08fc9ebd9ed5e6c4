/*
 * Channel picker that shows up to eight channels as pair labels, with four link toggles, one for
 * each pair. updateChannelLabels shows one label per pair of channels and the link view of each
 * shown pair. Clicks on labels and links go to a ChSelectClickListener that holds this view.
 * notifyChannelChanged forwards events to a ChSelectListener according to the mode given to
 * setListener, while selectChannel and setLinkSelected change how the labels and links look.
 */
package cyrovio.jsdsp.py.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cyrovio.dsp.EqDataSet;
import cyrovio.jsdsp.py.R;

public class ChSelectView extends FrameLayout {

    public ChSelectView(Context context) {
        this(context, null);
    }

    public ChSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    Context context;
    /**
     * Last count applied by updateChannelLabels; it starts at 0.
     */
    int channelCount = 0;
    /**
     * Chooses what notifyChannelChanged calls: 2 sends link changes, 3 sends channel changes, and
     * any other value sends nothing.
     */
    int mode = 0;
    TextView[] channelLabels;
    ImageView[] linkViews;
    View.OnClickListener clickListener = new ChSelectClickListener(this);
    ChSelectListener listener;

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ch_sel, this);
        // Fixed at eight labels and four links; link i belongs to the pair of labels 2i and 2i+1.
        channelLabels = new TextView[8];
        channelLabels[0] = (TextView) rootView.findViewById(R.id.channel_id_select_1);
        channelLabels[1] = (TextView) rootView.findViewById(R.id.channel_id_select_2);
        channelLabels[2] = (TextView) rootView.findViewById(R.id.channel_id_select_3);
        channelLabels[3] = (TextView) rootView.findViewById(R.id.channel_id_select_4);
        channelLabels[4] = (TextView) rootView.findViewById(R.id.channel_id_select_5);
        channelLabels[5] = (TextView) rootView.findViewById(R.id.channel_id_select_6);
        channelLabels[6] = (TextView) rootView.findViewById(R.id.channel_id_select_7);
        channelLabels[7] = (TextView) rootView.findViewById(R.id.channel_id_select_8);

        linkViews = new ImageView[4];
        linkViews[0] = (ImageView) rootView.findViewById(R.id.channel_link_1);
        linkViews[1] = (ImageView) rootView.findViewById(R.id.channel_link_2);
        linkViews[2] = (ImageView) rootView.findViewById(R.id.channel_link_3);
        linkViews[3] = (ImageView) rootView.findViewById(R.id.channel_link_4);

        for(int i =0;i < 4; i++){
            linkViews[i].setOnClickListener(clickListener);
        }

        // The starting count comes from the shared EqDataSet.mNumbers; if that is 0, the call
        // below does nothing, since the field already holds 0.
        int count = EqDataSet.mNumbers;
        updateChannelLabels(count);
    }

    /**
     * Shows one label per pair, at each even index below the count, and hides the rest. A label
     * reads CHn/CHn+1 when both channels exist, CHn for a final unpaired channel, or MONO when
     * there is a single channel. With 5 channels, labels 0, 2 and 4 show CH1/CH2, CH3/CH4 and CH5.
     * Calling again with the current count does nothing, and click listeners are attached only to
     * labels that are shown.
     */
    private void updateChannelLabels(int channelCount) {

        if(this.channelCount == channelCount){
            return;
        }

        this.channelCount = channelCount;
        int total = channelLabels.length;
        float scale = getResources().getDisplayMetrics().density;
        for (int i = 0; i < total; i++) {
            if (i >= channelCount || i % 2 != 0) {
                channelLabels[i].setVisibility(GONE);
            } else {
                channelLabels[i].setOnClickListener(clickListener);
                channelLabels[i].setVisibility(VISIBLE);
                if(i + 2 <= channelCount){
                    channelLabels[i].setText("CH" + (i + 1) + "/" + "CH" + (i + 2));
                }
                else{
                    if(channelCount == 1){
                        channelLabels[i].setText("MONO");
                    }
                    else{
                        channelLabels[i].setText("CH" + (i + 1));
                    }
                }
            }
        }
        // A pair's link view, with its word, shows only while its pair's label shows.
        for (int i = 0; i < linkViews.length; i++) {
            ((View) linkViews[i].getParent()).setVisibility(channelLabels[i * 2].getVisibility());
        }
    }

    /**
     * Calls onLinkChanged in mode 2 and onChannelChanged in mode 3; other modes, or a missing
     * listener, drop the event.
     */
    final void notifyChannelChanged(int channel, boolean link){
        if(mode == 2){
            if(listener != null){
                listener.onLinkChanged(channel, link);
            }
        }
        else if(mode == 3){
            if(listener != null){
                listener.onChannelChanged(channel, link);
            }
        }
    }

    public void setChannelCount(int channelCount){
        updateChannelLabels(channelCount);
    }

    public void selectChannel(int channel, boolean longClick) {
        int selTextColor = ContextCompat.getColor(context, R.color.selected_text_color);
        ContextCompat.getColor(context, R.color.unselected_text_color);
        int unselTextColor = ContextCompat.getColor(context, R.color.unselected_text_color_1);
        // Iterates over EqDataSet.mNumbers, which must not exceed 8, the label count. The
        // chosen label is highlighted, its partner keeps its current look and all others are
        // reset.
        int total = EqDataSet.mNumbers;
        for (int i = 0; i < total; i++) {
            if (i == channel) {
                channelLabels[i].setBackgroundResource(R.drawable.ch_sel_s);
                channelLabels[i].setTextColor(selTextColor);
            } else {
                // Example: channel 2 has partner 3, so label 3 keeps its look while labels 0, 1
                // and those from 4 on are reset.
                int partner = getPartnerChannel(channel);
                if (!(partner < total && i == partner)) {
                    channelLabels[i].setBackgroundResource(R.drawable.ch_sel_n);
                    channelLabels[i].setTextColor(unselTextColor);
                }
            }
        }
    }

    public void setListener(ChSelectListener listener, int mode){
        this.listener = listener;
        this.mode = mode;
        // The link views are enabled only in modes 2 and 3, which route their clicks; otherwise
        // they are disabled and dimmed.
        setLinkViewsEnable(this.mode == 2 || this.mode == 3);
    }

    /**
     * Returns the other channel of the pair: an even channel gets the next one and an odd channel
     * the previous one, so 4 gives 5 and 5 gives 4.
     */
    public int getPartnerChannel(int channel){
        int base = channel / 2 * 2;
        if(channel == base) {
            base += 1;
        }
        return base;
    }

    /**
     * The link index is channel / 2, so channels 0..7 map to links 0..3; a higher channel falls
     * outside the array.
     */
    public void setLinkSelected(int channel, boolean selected){
        int linkIndex = channel / 2;
        linkViews[linkIndex].setSelected(selected);
    }

    /**
     * Disabled links are dimmed to half opacity, and enabled ones are restored to full opacity.
     */
    public void setLinkViewsEnable(boolean enable){
        int total = linkViews.length;
        for(int i = 0; i < total; i++){
            if(!enable){
                linkViews[i].setAlpha(.5f);
            }
            else{
                linkViews[i].setAlpha(1f);
            }
            linkViews[i].setEnabled(enable);
        }
    }

    public interface ChSelectListener{
        void onChannelSelected(int channel);
        void onChannelChanged(int channel, boolean link);
        void onLinkChanged(int link, boolean checked);
    }
}
