/*
 * Shows the achievement list screen and routes each card tap to a dialog, a claim, or the main
 * screen. onCreate reads the "ID" and "start_tag" extras that start sets and builds the list
 * adapter with its tap handlers. It then loads every achievement from AchieveManager, fills the
 * adapter, shows the achieved total, logs each claimable card and, when an ID was passed, scrolls
 * to the first claimable card. onResume runs the achievement popup check when AchieveManager
 * reports a new one. Achievements of type 2 are cast to PeriodTask throughout, so the code relies
 * on that type being a PeriodTask.
 */
package com.minovex.business.achieve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.binding.PageListBinding;
import com.minovex.business.main.AchievePopupManager;
import com.minovex.business.main.MainActivity;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.recycler.SpacingDecoration;
import com.minovex.common.util.TextHighlighter;
import com.minovex.data.repository.ConfigIds;
import com.minovex.data.userachieve.Achieve;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.IPeriodAchieveTask;
import com.minovex.data.userachieve.task.PeriodTask;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.AchieveDialog;
import com.minovex.ui.dialog.AchieveHintDialog;
import com.tapgames.coloringtap.R;

import java.util.List;
import java.util.Locale;

public class AchieveActivity extends BaseActivity {

    PageListBinding binding;
    private AchieveListAdapter adapter;
    private String achieveId, startTag;

    /**
     * achieve may be null; then no "ID" extra is sent, and loadData skips the scroll to the first
     * claimable card.
     */
    public static void start(Context context, Achieve achieve, String startTag) {
        Intent intent = new Intent(context, AchieveActivity.class);
        if (achieve != null) {
            intent.putExtra("ID", achieve.getId());
        }
        intent.putExtra("start_tag", startTag);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_achieve);
        // Must run before loadData and the show log, because they read the achieveId and startTag
        // values it takes from the extras.
        isAlive();
        // Builds the adapter before loadData fills it; loadData also calls this if the adapter is
        // still null.
        getColorView();
        loadData();
        PbnAnalyze.AchScreen.logShowFrom(startTag);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (AchieveManager.hasNewAchieve()) {
            // A new manager is made on each resume that reports a new achievement; reaching one
            // scrolls the list to its first claimable card.
            new AchievePopupManager(this, getSupportFragmentManager()).setListener(new AchieveDialog.AchieveListener() {
                @Override
                public void onReached(Achieve achieve) {
                    scrollToUnlocked(adapter == null ? null : adapter.getItems());
                }


                @Override
                public void onClaimed(Achieve achieve) {

                }
            }).checkAchievements();
        }
    }

    private void isAlive() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        achieveId = intent.getStringExtra("ID");
        startTag = intent.getStringExtra("start_tag");
    }

    private void getColorView() {

        // An anonymous subclass supplies the tap handlers, because AchieveListAdapter passes
        // itself to each row as the callback and its own handlers do nothing.
        adapter = new AchieveListAdapter() {

            @Override
            public void notifyChanged(Achieve achieve) {
                boolean isWon;
                if (achieve instanceof PeriodTask) {
                    // Java reads this as (reached && completed) || claimable, so a period task
                    // counts as won when it is both reached and completed, or when it is
                    // claimable.
                    isWon = achieve.isReached() && achieve.isCompleted() || achieve.isClaimable();
                } else {
                    isWon = achieve.isReached();
                }
                if (isWon) {
                    AchieveDialog achieveDialog = new AchieveDialog();
                    achieveDialog.setTask(achieve).show(getSupportFragmentManager(), "achieve_dlg");


                    // For a period task, the logged text names one period: the claimable one when
                    // a claim is pending, otherwise the reached index.
                    if (achieve.getType() == 2) {
                        int showIndex;
                        if (achieve.isClaimable()) {
                            IntHolder index = new IntHolder();
                            ((PeriodTask) achieve).getClaimableCount(index, null);
                            showIndex = index.value;
                        } else {
                            showIndex = ((PeriodTask) achieve).getReachedIndex();
                        }
                        PbnAnalyze.AchScreen.clickCardGetAch(((PeriodTask) achieve).formatPeriodText(showIndex));
                    } else {
                        PbnAnalyze.AchScreen.clickCardGetAch(achieve.getId());
                    }


                } else {
                    // A locked card logs its current period text or its id and then shows the hint
                    // dialog; only DAILY_ACTIVE achievements stay on this screen after the dialog
                    // button is pressed.
                    PbnAnalyze.AchScreen.clickCardLockAch(achieve.getType() == 2 ? ((PeriodTask) achieve).getPeriodText(IPeriodAchieveTask.PeriodType.Current) : achieve.getId());
                    AchieveEventData.AchieveEvent achieveEvent = achieve.getEvent();
                    showRewardDialog(achieve, achieveEvent != AchieveEventData.AchieveEvent.DAILY_ACTIVE);
                }

            }

            @Override
            public void notifyAt(int position, Achieve achieve) {
                boolean isPeriod = achieve.getType() == 2;
                PeriodTask task = isPeriod ? (PeriodTask) achieve : null;

                // A tap on a card that is both reached and completed does nothing.
                boolean isWon = achieve.isReached() && achieve.isCompleted();

                if (isWon) {
                    return;
                }

                if (achieve.isClaimable()) {
                    PbnAnalyze.AchScreen.clickGetBonus(isPeriod ? (task.getPeriodText(IPeriodAchieveTask.PeriodType.ToBeClaim)) : achieve.getId());
                    // The toast reward is read before claim(), from the claimable state at the
                    // moment of the tap; notifyItemChanged then rebinds only this row.
                    ToastUtils.showLongToast(String.format(Locale.getDefault(), getResources().getString(R.string.pbn_common_earn_hints), getHintReward(achieve)));
                    achieve.claim();
                    adapter.notifyItemChanged(position);
                } else {
                    PbnAnalyze.AchScreen.clickCardLockAch(isPeriod ? (task.getPeriodText(IPeriodAchieveTask.PeriodType.Current)) : achieve.getId());
                    AchieveEventData.AchieveEvent achieveEvent = achieve.getEvent();
                    showRewardDialog(achieve, achieveEvent != AchieveEventData.AchieveEvent.DAILY_ACTIVE);
                }
            }
        };
        int anInt = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s9);
        binding.recyclerView.addItemDecoration(new SpacingDecoration(this, RecyclerView.VERTICAL, false, anInt, anInt));
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        binding.iconImage.setOnClickListener(view -> listenUiVisibility(view));
    }

    private void listenUiVisibility(View v) {
        finish();
    }


    /**
     * period is 1-based for period tasks (current index 2 gives 3) and -1 otherwise; the left
     * button gets the OK text only for DAILY_ACTIVE achievements, otherwise 0.
     */
    private void showRewardDialog(Achieve achievement, boolean gotoMainActivity) {
        int period = -1;
        boolean isPeriod = achievement.getType() == 2;
        PeriodTask task = isPeriod ? (PeriodTask) achievement : null;
        if (isPeriod) {
            period = task.getCurrentIndex() + 1;
        }
        String code = isPeriod ? task.getPeriodText(IPeriodAchieveTask.PeriodType.Current) : achievement.getId();
        String title = isPeriod ? task.getPeriodTextFor(IPeriodAchieveTask.PeriodType.Current) : achievement.getTitle();


        int leftText = (achievement.getEvent() == AchieveEventData.AchieveEvent.DAILY_ACTIVE) ? R.string.pbn_common_btn_ok : 0;
        AchieveHintDialog achieveHintDialog = new AchieveHintDialog(this, code, achievement.getBadgeRes(), period, leftText, title, v -> {

            openMainOnClaim(gotoMainActivity, achievement, v);
        });
        achieveHintDialog.show();
    }

    /**
     * 点击弹窗后按需跳转主页面
     */
    private void openMainOnClaim(boolean gotoMainActivity, Achieve achievement, View view) {
        if (gotoMainActivity) {
            String tertiary = achievement.getCategoryId();
            // An empty category id falls back to ConfigIds.getTertiaryId().
            MainActivity.startWithLibraryCategory(this, TextUtils.isEmpty(tertiary) ? ConfigIds.getTertiaryId() : tertiary, 7);
        }
    }


    /**
     * A period task pays the reward of the period that getClaimableCount reports as claimable;
     * other achievements pay their fixed reward.
     */
    private int getHintReward(Achieve achievement) {
        boolean isPeriod = achievement.getType() == 2;
        int periodReward = 0;
        if (isPeriod) {
            PeriodTask task = (PeriodTask) achievement;
            IntHolder index = new IntHolder();
            IntHolder step = new IntHolder();
            task.getClaimableCount(index, step);
            periodReward = task.getPeriodReward(index.value);
        } else {
            periodReward = achievement.getReward();
        }
        return periodReward;
    }

    private void loadData() {
        if (adapter == null) {
            getColorView();
        }
        // Items are appended to the adapter's list, not replaced; only onCreate calls this, so the
        // list is filled once.
        List<Achieve> achieves = AchieveManager.getInstance().getAchieves(AchieveEventData.AchieveEvent.NONE, 0);
        adapter.getItems().addAll(achieves);
        adapter.notifyDataSetChanged();
        showAchievedCount(achieves);
        reportAnalytics(achieves);
        // Without an "ID" extra the list stays at the top; with one, it scrolls to the first
        // claimable card, not to the card that has that id.
        if (TextUtils.isEmpty(achieveId)) {
            return;
        }
        scrollToUnlocked(achieves);
    }

    private void scrollToUnlocked(List<Achieve> list) {
        // Stops at the first claimable entry; if none is claimable, the list does not move.
        if (list == null || list.size() == 0) return;
        for (int i = 0; i < list.size(); i++) {
            Achieve achieve = list.get(i);

            if (achieve.isClaimable()) {
                binding.recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Logs one bonus-card show for each claimable entry, using the to-be-claimed period text for
     * period tasks.
     */
    private void reportAnalytics(List<Achieve> list) {

        for (int i = 0; i < list.size(); i++) {
            Achieve achieve = list.get(i);

            if (achieve.isClaimable()) {
                boolean isPeriod = achieve.getType() == 2;
                if (isPeriod) {
                    PeriodTask task = (PeriodTask) achieve;
                    PbnAnalyze.AchScreen.logShowBonusCard(task.getPeriodText(IPeriodAchieveTask.PeriodType.ToBeClaim));
                } else {
                    PbnAnalyze.AchScreen.logShowBonusCard(achieve.getId());
                }


            }
        }
    }

    /**
     * A period task adds reachedIndex + 1 and any other achievement adds 1 if reached: a period
     * task with reachedIndex 2 plus two reached plain achievements gives 5.
     */
    private void showAchievedCount(List<Achieve> list) {
        int count = 0;
        for (Achieve achieve : list) {
            if (achieve instanceof PeriodTask) {
                int reachedIndex = ((PeriodTask) achieve).getReachedIndex();
                count += (reachedIndex + 1);
                continue;
            }
            count += achieve.isReached() ? 1 : 0;
        }
        int color = 0xFFFF729F;
        // The total is placed into the achieved_num string, and its digits are drawn in the color
        // above.
        TextHighlighter.highlightDigits(binding.titleText, getString(R.string.achieved_num, count + ""), color);
    }
}
