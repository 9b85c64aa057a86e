/*
 * Lists players in a RecyclerView whose adapter is MyPlayerRecyclerViewAdapter. The host sets the
 * list with setPlayers, and if the host implements OnListFragmentInteractionListener, it is handed
 * to the adapter as the listener.
 */
package golf.plus.connectapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreno.golfscoring.Player;

import java.util.List;

/**
 * The players of the current hole, one row each, drawn by MyPlayerRecyclerViewAdapter.
 */
public class PlayerFragment extends Fragment {

    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface leaves mListener null, and that null is what goes to the
        // adapter.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return mRecyclerView;
    }

    /**
     * onCreateView must have run first, because mRecyclerView is created there. Each call replaces
     * the adapter together with its list.
     */
    public void setPlayers(List<Player> players) {
        mRecyclerView.setAdapter(new MyPlayerRecyclerViewAdapter(getActivity(), players, mListener));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the fragment does not keep a detached activity.
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Player item);
    }
}
