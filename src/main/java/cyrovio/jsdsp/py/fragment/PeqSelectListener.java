/*
 * Relays ChSelectView events on the EQ screen to EqFragment's current cmdExecutor, using the same
 * mapping as the channel screen's listener. Selection goes to selectChannel with false, the
 * channel check to setBandLeft and the link check to setBandRight. Nothing is sent while no
 * executor is bound.
 */
package cyrovio.jsdsp.py.fragment;

import cyrovio.command.CmdExecutor;
import cyrovio.jsdsp.py.view.ChSelectView;

class PeqSelectListener implements ChSelectView.ChSelectListener
{
    final EqFragment fragment;

    PeqSelectListener(EqFragment fragment)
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
