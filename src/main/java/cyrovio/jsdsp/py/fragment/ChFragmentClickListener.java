/*
 * Turns the channel screen's reset and save buttons into CmdExecutor calls. It reads ChFragment's
 * mainActivity, dspManager and cmdExecutor at click time, and if any of them is null the click
 * does nothing.
 */
package cyrovio.jsdsp.py.fragment;

import android.view.View;

import cyrovio.dsp.DspChannel;
import cyrovio.dsp.EqDataSet;
import cyrovio.command.CmdExecutor;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;

class ChFragmentClickListener implements View.OnClickListener
{
    final ChFragment fragment;

    ChFragmentClickListener(ChFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Views other than the two buttons match no case and are ignored.
        int id = v.getId();

        switch (id)
        {
            case R.id.btnResetCh:
            {
                if (fragment.mainActivity != null)
                {
                    EqDataSet dataSet = fragment.mainActivity.dspManager;
                    if (dataSet != null)
                    {
                        CmdExecutor executor = fragment.cmdExecutor;
                        if (executor != null)
                        {
                            // bit mask of the channels to reset
                            int selOpFlag;
                            // With resetAllChannels set, the mask 0x1f covers bits 0 to 4 (five channels),
                            // whatever scene is selected.
                            if (dataSet.resetAllChannels)
                            {
                                selOpFlag = 0x1f;
                            }
                            else
                            {
                                // Builds the mask from the selected scene and its partner.
                                // Example: if scene 0 is selected, toOddIndex returns 1 and there
                                // are 4 channels, the mask is 1 | 2 = 3. A partner index at or
                                // above the channel count is left out, so only the scene's own bit
                                // is set.
                                int sel = dataSet.getSelectedScene();
                                selOpFlag = 1 << sel;
                                int chNum = fragment.mainActivity.dspManager.getChannelCount();
                                int nextCh = DspChannel.toOddIndex(sel);

                                if (nextCh < chNum)
                                {
                                    selOpFlag |= 1 << nextCh;
                                }

                                executor = fragment.cmdExecutor;
                            }

                            executor.resetFilters(selOpFlag);
                        }

                    }
                }
            }
            break;
            case R.id.channel_Save:
            {
                MainActivity activity = fragment.mainActivity;
                if (activity != null)
                {
                    if (activity.dspManager == null)
                    {
                        return;
                    }

                    // Requires dspManager to exist before saving, even though the call itself goes
                    // through the executor.
                    CmdExecutor executor = fragment.cmdExecutor;
                    if (executor != null)
                    {
                        executor.applyEqState(true, false);
                    }
                }

            }
            break;

        }


    }
}
