/*
 * Binds a list of players to editable score rows for the current hole of the walking-total screen.
 * Each row shows strokes, putts, fairway hit, green in regulation, sand save, drive distance and
 * either par or a server control score. The row's buttons, dialog, toggles and drive field change
 * the Player, then updatePlayer writes the row into the "wtot_vals" preferences under a
 * "<playerId>_<gameId>_<hole>" key and marks the activity's data as changed. Green in regulation
 * is recomputed from strokes and putts whenever either one changes.
 */
package golf.plus.connectapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obreno.golfscoring.Player;
import com.obreno.golfscoring.WalkingTotal2Activity;

import java.util.List;

public class MyPlayerRecyclerViewAdapter extends RecyclerView.Adapter<MyPlayerRecyclerViewAdapter.ViewHolder> {

    private final List<Player> mValues;
    private final PlayerFragment.OnListFragmentInteractionListener mListener;
    /**
     * Kept only when the host is a WalkingTotal2Activity. Binding reads colours through it, and
     * updatePlayer skips all writes when it is null.
     */
    private WalkingTotal2Activity mActivity;

    MyPlayerRecyclerViewAdapter(FragmentActivity activity, List<Player> items, PlayerFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        if (activity instanceof WalkingTotal2Activity) {
            mActivity = (WalkingTotal2Activity) activity;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_player, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mPlayer = mValues.get(position);
        holder.mTvPlayer.setText(holder.mPlayer.getName());

        // Rows are recycled, so the control cell is reset to its neutral look before the checks
        // below may colour it red.
        holder.mTvControl.setText("-");
        holder.mTvControl.setTextColor(mActivity.getResources().getColor(R.color.default_text_color));
        holder.mTvControlTitle.setTextColor(mActivity.getResources().getColor(R.color.default_text_color));
        holder.mCvControl.setBackgroundColor(Color.WHITE);

        if (holder.mPlayer.hasToShowExtras()) {
            holder.mCvPar.setVisibility(View.INVISIBLE);
            holder.mCvControl.setVisibility(View.VISIBLE);
            // A negative control score means the server sent none, so the cell keeps "-". A
            // control score that differs from the entered strokes turns the cell dark red, for
            // example 5 against 4 strokes.
            if (holder.mPlayer.getScoreControl() >= 0) {
                holder.mTvControl.setText(String.valueOf(holder.mPlayer.getScoreControl()));
                if (holder.mPlayer.getScoreControl() != holder.mPlayer.getStrokes()) {
                    holder.mTvControl.setTextColor(mActivity.getResources().getColor(R.color.white));
                    holder.mTvControlTitle.setTextColor(mActivity.getResources().getColor(R.color.white));
                    holder.mCvControl.setBackgroundColor(mActivity.getResources().getColor(R.color.dark_red_color));
                }
            }
        } else {
            holder.mCvPar.setVisibility(View.VISIBLE);
            holder.mCvControl.setVisibility(View.INVISIBLE);
        }

        if (holder.mPlayer.isActiveScore()) {
            holder.mVCircle.setBackgroundTintList(mActivity.getResources().getColorStateList(R.color.blue));
        }
        // Applied after the active colour, so a player who is both active and attested shows
        // green.
        if (holder.mPlayer.isAttest()) {
            holder.mVCircle.setBackgroundTintList(mActivity.getResources().getColorStateList(R.color.green));
        }
        if (!holder.mPlayer.isAttest() && !holder.mPlayer.isActiveScore()) {
            holder.mVCircle.setBackgroundTintList(mActivity.getResources().getColorStateList(R.color.transparent));
        }

        int strokes = holder.mPlayer.getStrokes();
        int putts = holder.mPlayer.getPutts();
        boolean fir = holder.mPlayer.isFIR();
        boolean gir = holder.mPlayer.isGIR();
        boolean sandSave = holder.mPlayer.isSandSave();
        int drive = holder.mPlayer.getDrive();
        int par = holder.mPlayer.getPar();
        holder.mTvStrokes.setText(String.valueOf(strokes));
        // Putts of -1 mean no putts have been entered yet and are shown as "-".
        if (putts == -1) {
            holder.mTvPutts.setText("-");
        } else {
            holder.mTvPutts.setText(String.valueOf(putts));
        }
        holder.mTbFir.setChecked(fir);
        holder.mTbGir.setChecked(gir);
        holder.sandSaveCheckBox.setChecked(sandSave);
        holder.mEtDrive.setText(String.valueOf(drive));
        if (holder.mTvPar != null)
            holder.mTvPar.setText(String.valueOf(par));

        holder.mSStats.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                holder.mTable2.setVisibility(View.VISIBLE);
                holder.mTable3.setVisibility(View.VISIBLE);
            } else {
                holder.mTable2.setVisibility(View.GONE);
                holder.mTable3.setVisibility(View.GONE);
            }
        });

        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // Notify the active callbacks interface (the activity, if the
                // fragment is attached to one) that an item has been selected.
                mListener.onListFragmentInteraction(holder.mPlayer);
            }
        });
        // Every change to FIR, GIR, sand save or drive saves the whole row, so the stored values
        // always match the widgets.
        holder.mTbFir.setOnCheckedChangeListener((buttonView, isChecked) -> updatePlayer(holder));
        holder.mTbGir.setOnCheckedChangeListener((buttonView, isChecked) -> updatePlayer(holder));
        holder.sandSaveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updatePlayer(holder));
        holder.mEtDrive.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updatePlayer(holder);
            }
        });
    }

    /**
     * Strokes and putts come from the Player, while FIR, GIR and sand save come from the widget
     * states as 1 or 0. The hole number is taken from the activity at save time. This matches the
     * key layout UploadFileAsync uses for the server's control score.
     */
    private void updatePlayer(final ViewHolder holder) {
        if (mActivity != null) {
            SharedPreferences wtotVals = mActivity.getSharedPreferences("wtot_vals", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = wtotVals.edit();
            String prefix = holder.mPlayer.getId() + "_" + mActivity.getGameId() + "_" + mActivity.getHoleNumber();
            editor.putInt(prefix + "_strokes",
                    holder.mPlayer.getStrokes());
            editor.putInt(prefix + "_putts",
                    holder.mPlayer.getPutts());
            editor.putInt(prefix + "_fir",
                    boolToInt(holder.mTbFir.isChecked()));
            editor.putInt(prefix + "_gir",
                    boolToInt(holder.mTbGir.isChecked()));
            editor.putInt(prefix + "_sandsave",
                    boolToInt(holder.sandSaveCheckBox.isChecked()));
            // An empty or non-numeric drive field is saved as 0.
            int drive = 0;
            try {
                drive = Integer.parseInt(holder.mEtDrive.getText().toString());
            } catch (NumberFormatException ignored) {
            }
            editor.putInt(prefix + "_drive",
                    drive);
            editor.apply();
            mActivity.setDataChanged(true);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTvPlayer;
        TextView mTvStrokes;
        TextView mTvControl;
        TextView mTvControlTitle;
        final View mCvPar;
        final View mCvControl;
        /**
         * v_circle color:
         * default - transparent
         * active - blue
         * ready - green
         */
        final View mVCircle;
        Button mBStrokesLess;
        Button mBStrokesMore;
        TextView mTvPutts;
        Button mBPuttsLess;
        Button mBPuttsMore;
        ToggleButton mTbFir;
        ToggleButton mTbGir;
        CheckBox sandSaveCheckBox;
        EditText mEtDrive;
        Switch mSStats;
        TextView mTvPar;
        Player mPlayer;
        View mTable2;
        View mTable3;

        /**
         * Saves the new strokes first, then clears putts that are no longer below strokes, then
         * recomputes GIR. For example, dropping to 2 strokes with 2 putts resets putts to -1 and
         * shows "-".
         */
        private void setNewStrokesValue(int next) {
            mPlayer.setStrokes(next);
            mTvStrokes.setText(String.valueOf(mPlayer.getStrokes()));
            updatePlayer(this);
            // Putts must be less than strokes
            if (next <= mPlayer.getPutts()) {
                setNewPuttsValue(-1);
            }
            calculateGir();
        }

        /**
         * GIR needs at least one putt, and it checks strokes minus putts against par: exactly 1 on
         * a par 3, at most 2 on a par 4 and at most 3 on a par 5. For example, par 4 with 4
         * strokes and 2 putts gives 2, so GIR is true, while 5 strokes and 2 putts gives 3, so it
         * is false. Other pars are never GIR. Setting the toggle fires its listener, which saves
         * the row again.
         */
        private void calculateGir() {
            boolean newGir = false;
            if (mPlayer.getPutts() >= 1) {
                int regulation = mPlayer.getStrokes() - mPlayer.getPutts();
                newGir = mPlayer.getPar() == 3 && regulation == 1 || mPlayer.getPar() == 4 && regulation <= 2 || mPlayer.getPar() == 5 && regulation <= 3;
            }
            mTbGir.setChecked(newGir);
        }

        /**
         * -1 is the "no putts" value. It is shown as "-" but saved as -1.
         */
        private void setNewPuttsValue(int next) {
            mPlayer.setPutts(next);
            if (next == -1) {
                mTvPutts.setText("-");
            } else {
                mTvPutts.setText(String.valueOf(mPlayer.getPutts()));
            }
            updatePlayer(this);
            calculateGir();
        }

        ViewHolder(View view) {
            super(view);
            mView = view;
            mTvPlayer = view.findViewById(R.id.playerAndHoleTV);
            mTvStrokes = view.findViewById(R.id.tv_strokes);
            mTvControl = view.findViewById(R.id.tv_control);
            mTvControlTitle = view.findViewById(R.id.tv_control_title);
            mCvPar = view.findViewById(R.id.cv_par);
            mCvControl = view.findViewById(R.id.cv_control);
            mVCircle = view.findViewById(R.id.v_circle);
            // The strokes dialog below builds its list straight from the same array resource.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.textview_with_font_change, mActivity.getResources().getStringArray(R.array.strokes_array));
            adapter.setDropDownViewResource(R.layout.textview_with_font_change);
            mBStrokesLess = view.findViewById(R.id.b_strokes_less);
            // From 0 strokes (not played) the first press jumps to par, otherwise it steps down
            // one with a floor of 0.
            mBStrokesLess.setOnClickListener(v -> {
                        int next = mPlayer.getStrokes() - 1;
                        if (mPlayer.getStrokes() == 0) {
                            next = mPlayer.getPar();
                        } else if (next < 0) {
                            next = 0;
                        }
                        setNewStrokesValue(next);
                    }
            );
            mBStrokesMore = view.findViewById(R.id.b_strokes_more);
            // From 0 strokes the first press also jumps to par, otherwise it steps up one with a
            // ceiling of 35.
            mBStrokesMore.setOnClickListener(v -> {
                        int next = mPlayer.getStrokes() + 1;
                        if (mPlayer.getStrokes() == 0) {
                            next = mPlayer.getPar();
                        } else if (next > 35) {
                            next = 35;
                        }
                        setNewStrokesValue(next);
                    }
            );
            mTvStrokes.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.strokes)
                        .setItems(R.array.strokes_array, new DialogInterface.OnClickListener() {
                            private static final int PAR = 0;
                            private static final int NOT_PLAYED = 1;
                            private static final int PICKED_BALL = 2;

                            // The first three items of the strokes array map to par, 0 for not
                            // played and 10 for a picked-up ball. Any other index gets the -1
                            // marker and changes nothing.
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                int value;
                                switch (which) {
                                    case PICKED_BALL:
                                        value = 10;
                                        break;
                                    case NOT_PLAYED:
                                        value = 0;
                                        break;
                                    case PAR:
                                        value = mPlayer.getPar();
                                        break;
                                    default:
                                        value = -1;
                                        break;
                                }
                                if (value != -1) {
                                    setNewStrokesValue(value);
                                }
                            }
                        });
                builder.create().show();
            });
            mTvPutts = view.findViewById(R.id.tv_putts);
            mBPuttsLess = view.findViewById(R.id.b_putts_less);
            // Stepping below 0 lands on -1, so pressing at 0 putts clears the putts entry.
            mBPuttsLess.setOnClickListener(v -> {
                        int next = mPlayer.getPutts() - 1;
                        if (next < 0) {
                            next = -1;
                        }
                        setNewPuttsValue(next);
                    }
            );
            mBPuttsMore = view.findViewById(R.id.b_putts_more);
            mBPuttsMore.setOnClickListener(v -> {
                        int next = mPlayer.getPutts() + 1;
                        // To be counted as putts they must be less than strokes
                        if (next >= mPlayer.getStrokes()) {
                            next = mPlayer.getStrokes() - 1;
                        }
                        setNewPuttsValue(next);
                    }
            );
            mTbFir = view.findViewById(R.id.tb_fir);
            mTbGir = view.findViewById(R.id.tb_gir);
            sandSaveCheckBox = view.findViewById(R.id.sandSaveCheckBox);
            mEtDrive = view.findViewById(R.id.driveEditText);
            mSStats = view.findViewById(R.id.s_stats);
            mTvPar = view.findViewById(R.id.parTV);
            mTable2 = view.findViewById(R.id.table2);
            mTable3 = view.findViewById(R.id.table3);
        }
    }

    /**
     * Turns a checked state into the 1 or 0 stored in preferences.
     */
    public int boolToInt(boolean b)
    {
        return b ? 1 : 0;
    }
}
