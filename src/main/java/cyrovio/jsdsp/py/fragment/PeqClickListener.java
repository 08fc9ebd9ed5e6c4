/*
 * Turns the EQ screen's buttons into actions on EqFragment. The bypass button refreshes the
 * fragment's straight-in text when the activity has a dspService. Reset calls resetBands and save
 * calls applyEqState on the fragment's cmdExecutor, and each command is skipped while no executor
 * is bound.
 */
package cyrovio.jsdsp.py.fragment;

import android.view.View;

import cyrovio.command.CmdExecutor;
import cyrovio.jsdsp.py.MainActivity;
import cyrovio.jsdsp.py.R;

class PeqClickListener implements View.OnClickListener
{
    final EqFragment fragment;

    PeqClickListener(EqFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Ids other than the three buttons match no case and are ignored.
        switch (id)
        {
            case R.id.btnBypassAllPeq:
            {
                boolean straightIn = fragment.straightIn;
                MainActivity activity = fragment.mainActivity;
                if (activity != null && activity.dspService != null)
                {
                    fragment.updateStraightInText();
                }

            }
            break;
            case R.id.btnResetPeq:
            {
                CmdExecutor executor = fragment.cmdExecutor;
                if (null != executor)
                {
                    executor.resetBands();
                }
            }
            break;
            case R.id.channel_Save:
            {
                CmdExecutor executor = fragment.cmdExecutor;
                if (null != executor)
                {
                    // Unlike the channel screen's applyEqState(true, false), the second argument
                    // here is true.
                    executor.applyEqState(true, true);
                }
            }
            break;
        }
    }
}
