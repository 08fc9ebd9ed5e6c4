/*
 * Dispatches clicks from the test screen. Query and output buttons call the fragment's cmdExecutor
 * directly and skip it when it is null. Scan, connect, channel count and disconnect buttons go
 * through TestFragment helper methods. Only the connect cases break out of the switch; every other
 * case returns, so only connect buttons reach the selection code at the end.
 */
package cyrovio.jsdsp.py.fragment;

import android.view.View;

import cyrovio.jsdsp.py.R;

class TestClickListener implements View.OnClickListener {
    final TestFragment fragment;

    TestClickListener(TestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // refresh is bound to the queryModeNum button.
            case R.id.queryModeNum:
                if (fragment.cmdExecutor != null) {
                     fragment.cmdExecutor.refresh();
                }
                return;
            case R.id.queryFirmCmd:
                if (fragment.cmdExecutor != null) {
                    fragment.cmdExecutor.queryFirmware();
                }
                return;
            case R.id.queryModeData:
                // Empty text means index 0. Text that is no int sends nothing. The byte cast
                // keeps the low 8 bits, so 300 is sent as 44.
                int index = 0;
                String strIndex = fragment.dataIndexEdit.getText().toString();
                if (strIndex != null && !strIndex.equals("") ) {
                    try {
                        index = Integer.parseInt(strIndex);
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                if (fragment.cmdExecutor != null) {
                     fragment.cmdExecutor.queryModeData((byte)index);
                }
                return;
            // The five speaker buttons send output indexes 0 through 4, in order.
            case R.id.speakerMode1:
                if (fragment.cmdExecutor != null) {
                     fragment.cmdExecutor.setOutput((byte)0);
                }
                return;
            case R.id.speakerMode2:
                if (fragment.cmdExecutor != null) {
                     fragment.cmdExecutor.setOutput((byte)1);
                }
                return;
            case R.id.speakerMode3:
                if (fragment.cmdExecutor != null) {
                     fragment.cmdExecutor.setOutput((byte)2);
                }
                return;
            case R.id.speakerMode4:
                if (fragment.cmdExecutor != null) {
                     fragment.cmdExecutor.setOutput((byte)3);
                }
                return;
            case R.id.speakerMode5:
                if (fragment.cmdExecutor != null) {
                     fragment.cmdExecutor.setOutput((byte)4);
                }
                return;
            // The scan and connect buttons for the same channel number use the same address
            // string, so a simulated scan result can then be connected.
            case R.id.simScan_1CH:
                fragment.scanDevice("F1:AF:6D:65:3B:C1");
                return;
            case R.id.simScan_2CH:
                fragment.scanDevice("F1:AF:6D:65:3B:C2");
                return;
            case R.id.simScan_3CH:
                fragment.scanDevice("F1:AF:6D:65:3B:C3");
                return;
            case R.id.simScan_4CH:
                fragment.scanDevice("F1:AF:6D:65:3B:C4");
                return;
            case R.id.simScan_5CH:
                fragment.scanDevice("F1:AF:6D:65:3B:C5");
                return;
            case R.id.simScan_6CH:
                fragment.scanDevice("F1:AF:6D:65:3B:C6");
                return;
            // Each connect case breaks instead of returning, so the clicked button is marked
            // selected below.
            case R.id.simConnected_1CH:
                fragment.connectDevice("F1:AF:6D:65:3B:C1");
                break;
            case R.id.simConnected_2CH:
                fragment.connectDevice("F1:AF:6D:65:3B:C2");
                break;
            case R.id.simConnected_3CH:
                fragment.connectDevice("F1:AF:6D:65:3B:C3");
                break;
            case R.id.simConnected_4CH:
                fragment.connectDevice("F1:AF:6D:65:3B:C4");
                break;
            case R.id.simConnected_5CH:
                fragment.connectDevice("F1:AF:6D:65:3B:C5");
                break;
            case R.id.simConnected_6CH:
                fragment.connectDevice("F1:AF:6D:65:3B:C6");
                break;
            // These buttons pass channel counts 1 through 4 to queryMode.
            case R.id.simRecv_1CH:
                fragment.queryMode(1);
                return;
            case R.id.simRecv_2CH:
                fragment.queryMode(2);
                return;
            case R.id.simRecv_3CH:
                fragment.queryMode(3);
                return;
            case R.id.simRecv_4CH:
                fragment.queryMode(4);
                return;
            case R.id.simDisconenct:
                // Disconnects the address of the last simulated connect, which is null if no
                // connect button has been pressed yet. It then clears that button's selected look,
                // and selectedButton keeps its reference.
                fragment.queryDevice(fragment.deviceAddress);
                if (fragment.selectedButton != null) {
                    fragment.selectedButton.setSelected(false);
                }
                return;
            default:
                return;

        }

        // only the simulated connect buttons stay marked as selected
        v.setSelected(true);
        // The button selected before is not cleared here. Only the disconnect case clears a
        // selection.
        fragment.selectedButton = v;
    }
}
