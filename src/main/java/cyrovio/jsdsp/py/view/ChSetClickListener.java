/*
 * Turns clicks on a channel settings view into CmdExecutor calls. The gain step buttons read the
 * current gain and the allowed range from the view's data set, move the gain by one and send it as
 * a byte. The bass boost button sends the opposite of its selected state, and the mute button
 * sends a toggle. Every command is skipped when the view has no controller.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.command.CmdExecutor;
import cyrovio.jsdsp.py.R;

class ChSetClickListener implements View.OnClickListener
{
    final ChSetView view;

    ChSetClickListener(ChSetView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int afterGain = 0;
        int maxpro = 0;
        int minpro = 0;
        switch (id)
        {
            case R.id.ch_output_add:
                int channelId = view.dataSet.getSelectedScene();
                int gain = view.dataSet.getGain(channelId);
                maxpro = view.dataSet.getMaxGain();
                minpro = view.dataSet.getMinGain();
                // At or above the maximum nothing is sent. For example, gain 10 with maximum 12
                // sends 11, and the next line keeps the result no higher than the maximum.
                if (gain < maxpro)
                {
                    afterGain = gain + 1;
                    afterGain = (afterGain > maxpro ? maxpro : afterGain);
                    CmdExecutor controller = view.controller;
                    if (controller != null)
                    {
                        // The gain must fit in -128 to 127 for the byte cast to keep its value.
                        controller.setChannelVolume(view.channelData.getChannelId(), (byte) afterGain);
                    }
                }
                break;
            case R.id.ch_output_dec:
                channelId = view.dataSet.getSelectedScene();
                gain = view.dataSet.getGain(channelId);
                maxpro = view.dataSet.getMaxGain();
                minpro = view.dataSet.getMinGain();
                // Mirror of the add case: at or below the minimum nothing is sent; otherwise gain
                // minus one is sent, clamped to the minimum.
                if (gain > minpro)
                {
                    afterGain = gain - 1;
                    afterGain = (afterGain < minpro ? minpro : afterGain);
                    CmdExecutor controller = view.controller;
                    if (controller != null)
                    {
                        controller.setChannelVolume(view.channelData.getChannelId(), (byte) afterGain);
                    }
                }
                break;
            case R.id.channel_BassBoost:
                if (view.controller != null)
                {
                    // Read before any change, so the command asks for the opposite of what the
                    // button currently shows.
                    boolean enabled = !v.isSelected();
                    view.controller.setBassBoost(enabled);
                }
                break;
            case R.id.channel_mute:
                if (view.controller != null)
                {
                    view.controller.toggleChannelMute(view.channelData.getChannelId());
                }
                break;
            default:
                break;
        }
    }
}
