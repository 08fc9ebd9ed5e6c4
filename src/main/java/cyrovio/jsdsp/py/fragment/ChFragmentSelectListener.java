/*
 * Relays ChSelectView events to the fragment's current cmdExecutor. Channel selection goes to
 * selectChannel with false, the channel check to setBandLeft and the link check to setBandRight.
 * Each call is skipped while the fragment has no executor bound.
 */
package cyrovio.jsdsp.py.fragment;

import cyrovio.command.CmdExecutor;
import cyrovio.jsdsp.py.view.ChSelectView;

class ChFragmentSelectListener implements ChSelectView.ChSelectListener
{
    final ChFragment fragment;

    ChFragmentSelectListener(ChFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onChannelSelected(int channelNum)
    {
        CmdExecutor executor = fragment.cmdExecutor;
        if (null != executor)
        {
            executor.selectChannel(channelNum, false);
        }
    }

    @Override
    public void onChannelChanged(int id, boolean checked)
    {
        CmdExecutor executor = fragment.cmdExecutor;
        if (null != executor)
        {
            executor.setBandLeft(id, checked);
        }
    }


    @Override
    public void onLinkChanged(int id, boolean checked)
    {
        CmdExecutor executor = fragment.cmdExecutor;
        if (null != executor)
        {
            executor.setBandRight(id, checked);
        }
    }

}
