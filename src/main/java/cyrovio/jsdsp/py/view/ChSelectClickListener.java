/*
 * Turns clicks on channel selector buttons into calls on the owning ChSelectView. Select buttons 1
 * to 8 report zero-based indexes 0 to 7 to the view's listener, and nothing is reported when no
 * listener is set. Link buttons 1 to 4 call notifyChannelChanged with every second index (0, 2, 4
 * or 6) and the opposite of the button's current selected state.
 */
package cyrovio.jsdsp.py.view;

import android.view.View;

import cyrovio.jsdsp.py.R;

class ChSelectClickListener implements View.OnClickListener
{
    final ChSelectView view;

    ChSelectClickListener(ChSelectView v) {
        view = v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nothing follows the switch, so it makes no difference whether a case ends with return or
        // break.
        switch (id)
        {
            case R.id.channel_id_select_1:
            {
                v.getWidth();
                if (view.listener != null) {
                    view.listener.onChannelSelected(0);
                }
                return;
            }
            case R.id.channel_id_select_2:
            {
                if (view.listener != null) {
                    view.listener.onChannelSelected(1);
                }
                return;
            }
            case R.id.channel_id_select_3:
            {
                if (view.listener != null) {
                    view.listener.onChannelSelected(2);
                }
                return;
            }
            case R.id.channel_id_select_4:
                if (view.listener != null) {
                    view.listener.onChannelSelected(3);
                }
                break;
            case R.id.channel_id_select_5:
            {
                if (view.listener != null) {
                    view.listener.onChannelSelected(4);
                }
                return;
            }
            case R.id.channel_id_select_6:
                if (view.listener != null) {
                    view.listener.onChannelSelected(5);
                }
                break;
            case R.id.channel_id_select_7:
            {
                if (view.listener != null) {
                    view.listener.onChannelSelected(6);
                }
                return;
            }
            case R.id.channel_id_select_8:
                if (view.listener != null) {
                    view.listener.onChannelSelected(7);
                }
                break;
            // The link ids are tested with if/else inside the default branch instead of as case
            // labels. An id that matches none of them falls through to the final break with no
            // effect.
            default:
                if (id == R.id.channel_link_1){
                    // Reads the selected state before anything changes it: a selected button
                    // passes false and an unselected one passes true, so each click requests the
                    // opposite of what is shown.
                    if (v.isSelected())
                    {
                        view.notifyChannelChanged(0, false);
                    }
                    else
                    {
                        view.notifyChannelChanged(0, true);
                    }
                    return;
                }
                else if (id == R.id.channel_link_2)
                {
                    if (v.isSelected())
                    {
                        view.notifyChannelChanged(2, false);
                    }
                    else
                    {
                        view.notifyChannelChanged(2, true);
                    }
                }
                else if (id == R.id.channel_link_3)
                {
                    if (v.isSelected())
                    {
                        view.notifyChannelChanged(4, false);
                    }
                    else
                    {
                        view.notifyChannelChanged(4, true);
                    }
                }
                else if (id == R.id.channel_link_4)
                {
                    if (v.isSelected())
                    {
                        view.notifyChannelChanged(6, false);
                    }
                    else
                    {
                        view.notifyChannelChanged(6, true);
                    }
                }
                break;
        }
    }
}
