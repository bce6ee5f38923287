package com.bridato.syncdrive.android.ui.tariffs;

import android.view.View;
import android.widget.RadioButton;

/**
 * Makes the radio buttons of the tariff rows one group: a click on a button, or on a row that
 * carries its button as tag, selects that button and clears the one selected before.
 */
class TariffsActivity$RadioGroupListener implements View.OnClickListener {
    final TariffsActivity activity;
    private RadioButton selected;

    TariffsActivity$RadioGroupListener(TariffsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof RadioButton) {
            select((RadioButton) v);
        } else if (v.getTag() instanceof RadioButton) {
            select((RadioButton) v.getTag());
        }
    }

    void select(RadioButton button) {
        if (selected != null && selected != button) {
            selected.setChecked(false);
        }
        selected = button;
        button.setChecked(true);
    }

    RadioButton getSelected() {
        return selected;
    }
}
