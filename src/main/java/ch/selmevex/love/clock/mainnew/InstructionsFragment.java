/*
 * Shows a static instructions screen: the fragment inflates the main_instructions layout into the
 * pager's page and does no other setup or state handling.
 */
package ch.selmevex.love.clock.mainnew;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ch.selmevex.love.clock.R;

public class InstructionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate layout for this Fragment
        return inflater.inflate(
                R.layout.main_instructions, container, false);
    }
}
