/*
 * Runs a jigsaw pack screen in which each piece is a picture to colour and the pack's final
 * picture is revealed once every piece is done. onViewCreated gets the piece holders from the
 * subclass and registers a broadcaster for work changes. initPieces then reads the pack from the
 * hosting JigsawActivity, builds one slot per piece, and applyState picks completed, countdown or
 * normal mode and starts loading the final bitmap. A tapped piece either opens directly or goes
 * through a rewarded-ad flow that unlocks it. When every slot's work reaches state 2, finishPuzzle
 * marks the pack finished, lets the subclass animate, then shows the final picture, the download
 * button and a repeating pulse.
 */
package com.minovex.business.packs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicAnalyzer;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.ads.AdPlaceholder;
import com.minovex.business.ads.InterstitialGate;
import com.minovex.business.ads.RewardAdManager;
import com.minovex.business.animation.TransitionAnimator;
import com.minovex.business.color.draw.ImageResource.ImageResourcePreloader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.library.reward.RewardController;
import com.minovex.business.library.reward.RewardControllerImpl;
import com.minovex.business.main.MainTabFragment;
import com.minovex.business.packs.widget.BorderImageView;
import com.minovex.business.packs.widget.PackItemHolder;
import com.minovex.data.db.entities.ActionEntity;
import com.minovex.data.db.entities.ColoringRecord;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.pack.JigsawPack;
import com.minovex.data.pack.PackRepository;
import com.minovex.data.pack.PackSource;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.ErrorToast;
import com.tapgames.coloringtap.R;

import io.reactivex.disposables.Disposable;

public abstract class JigsawPackFragment extends MainTabFragment {

	/**
	 * These views are looked up in onViewCreated, so the subclass layout must contain iv_complete,
	 * iv_download, pb_final_pic and f_card.
	 */
	protected ImageView completeImage;
	protected ImageView downloadButton;
	protected View progressBar;
	/**
	 * Holders from createPieces; index i pairs with unlockPackDatas[i] and with pack source i.
	 */
	private PackItemHolder[] pieces;
	/**
	 * Per-piece slot state built in initPieces; it stays null until then, which the work callbacks
	 * and finishPuzzle check before using it.
	 */
	private PackItemHolder.PackItemData[] unlockPackDatas;
	protected FrameLayout cardLayout;
	private JigsawPack pack;
	private Bitmap finalPic;
	/**
	 * Comes from the holder count, not the pack, and initPieces reads this many sources, so the
	 * pack needs at least as many sources as the layout has pieces.
	 */
	private int pieceCount;
	private ImgChangeBroadcaster workLoader;
	/**
	 * Set when the finish code arrives while the fragment is not resumed; onResume clears it and
	 * runs finishPuzzle then.
	 */
	private boolean waitAnim;
	// 0: initial, 1: completed, 2: pieces in progress, 3: all pieces finished, waiting for the final picture
	private int state = 0;

	/**
	 * Created only in countdown mode with scheduleFinishCheck and a count of sources plus one;
	 * this fragment counts it down once for the final bitmap, and the same object goes to every
	 * holder in bindPieces.
	 */
	private PackPrefs countDown;

	/**
	 * Replays the slide-in on the card every 8 seconds while isPulse holds; it stops once the
	 * fragment has no context, and onPause removes it until onResume starts it again.
	 */
	private Runnable pulseRunnable = new Runnable() {
		@Override
		public void run() {
			if (getContext() == null) {
				return;
			}
			if (!isPulse) {
				return;
			}
			TransitionAnimator.createSlideInAnimator(getContext(), cardLayout, 800L).start();
			handler.postDelayed(pulseRunnable, 8 * 1000);
		}
	};

	/**
	 * The pending final-bitmap load; runPendingAction replaces it and onDestroyView disposes it.
	 */
	private Disposable disposable;

	private RewardController rewardAd;

	private DownloadHelper downloadHelp;

	@Override
	protected boolean isDailyPage() {
		return false;
	}

	@Override
	protected boolean isSelfPage() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is passed on to the ad placeholder, together with the pending
		// UnlockTask.
		if (requestCode == 1) {
			adHelper.onAdResult(requestCode, resultCode, data, unlockTask);
		}
	}

	/**
	 * Created on the first tap of a piece that needs an ad and re-targeted on every later such
	 * tap, so only the most recent piece is remembered.
	 */
	private UnlockTask unlockTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The reward controller and the download helper are tied to the host activity here;
		// onDestroy resets and releases them.
		rewardAd = RewardControllerImpl.create();
		rewardAd.setHost(getActivity());
		downloadHelp = new DownloadHelper(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		rewardAd.reset();
		downloadHelp.release();
		// Piece caches can only be released if onViewCreated ran and created the holders.
		if (pieces != null) {
			for (PackItemHolder piece : pieces) {
				piece.releaseCache();
			}
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	protected abstract int getLayoutId();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		completeImage = view.findViewById(R.id.iv_complete);
		downloadButton = view.findViewById(R.id.iv_download);
		progressBar = view.findViewById(R.id.pb_final_pic);
		cardLayout = view.findViewById(R.id.f_card);

		pieces = createPieces(view);
		// pieceCount must be set before initPieces, which sizes the slot array from it.
		pieceCount = pieces.length;

		workLoader = new ImgChangeBroadcaster(getContext()) {
			@Override
			protected void onWorkChanged(String imgId, MyWorkEntity entity) {
				onWorkUpdated(imgId, entity);
			}

			@Override
			protected void onImgChanged(String imgId, int code, String classifyId) {
				// Code 2 means an image was finished and triggers the finish check; code 3 means a
				// work was reset.
				if (code == 2) {
					if (isResumed()) {
						finishPuzzle();
					} else {
						waitAnim = true;
					}
				} else if (code == 3) {
					onWorkReset(imgId);
				}
			}
		};
		workLoader.register();

		// Runs last because it needs the views, the holders and pieceCount set above.
		initPieces();
	}

	protected abstract PackItemHolder[] createPieces(View view);

	protected void onSceneStart() {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (waitAnim) {
			waitAnim = false;
			finishPuzzle();
		}
		// The pulse only resumes if onFinishAnimation had started it before the pause.
		if (isPulse) {
			startPulse();
		}

		adHelper.resumeAd();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isPulse) {
			handler.removeCallbacks(pulseRunnable);
		}
		adHelper.pauseAd();
	}

	AdPlaceholder adHelper = new AdPlaceholder("pic");

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		workLoader.unregister();
		if (disposable != null) {
			disposable.dispose();
		}
	}

	@Override
	public void refresh() {
	}

	protected final PackItemHolder[] getPieces() {
		return pieces;
	}

	/**
	 * Returns null before onViewCreated; otherwise it returns each holder's container in piece
	 * order.
	 */
	protected final View [] getPieceViews() {
		if (pieces == null) {
			return null;
		}
		View [] result = new View [pieceCount];
		for (int index = 0; index < pieceCount; ++index) {
			result[index] = pieces[index].container;
		}
		return result;
	}

	protected final JigsawPack getPack() {
		return pack;
	}

	protected final Bitmap getBitmap() {
		return finalPic;
	}

	/**
	 * Completion is checked before the all-unlocked test, so a completed pack never enters
	 * countdown; a pack that is not completed but has every work in state 2 goes to countdown
	 * instead.
	 */
	protected void applyState() {
		if (pack.isCompleted()) {
			startCompletedMode();
		} else if (isAllUnlocked()) {
			startCountdown();
		} else {
			startNormalMode();
		}
		// The final bitmap is loaded in every mode, so it is ready for completed mode or for the
		// finish.
		runPendingAction();
	}

	private void runPendingAction() {
		// Dropping the previous load keeps a repeated applyState from delivering two bitmaps.
		if (disposable != null) {
			disposable.dispose();
		}

		int targetWidth = 512;
		int targetHeight = targetWidth;
		// Six-piece layouts use a taller picture: 512 by 1024 instead of 512 by 512.
		if (pieceCount == 6) {
			targetHeight += targetHeight;
		}

		disposable = BitmapLoader.loadAsync(
				pack.getId(),
				pack.getFinalPic().getUrl(),
				512,
				targetHeight,
				this::onBitmapReady);
	}

	/**
	 * The bitmap is always stored; it is shown at once only in completed state, and otherwise
	 * onFinishAnimation shows it later.
	 */
	private void onBitmapReady(Bitmap finalPic) {
		this.finalPic = finalPic;
		if (countDown != null) {
			countDown.countDown();
		}
		if (state == 1) {
			showCompleteImage();
			updateDownloadButton();
		}
	}

	private void showCompleteImage() {
		progressBar.setVisibility(View.GONE);
		completeImage.setVisibility(View.VISIBLE);
		final Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			completeImage.setImageBitmap(bitmap);
		} else {
			completeImage.setImageDrawable(null);
		}
	}

	protected void onPieceClicked(PackItemHolder holder, int position) {
		final PackItemHolder.PackItemData slot = unlockPackDatas[position];
		// A locked slot only shows how many paintings unlock it and logs the tap.
		if (slot.locked) {
			final String message = getString(R.string.pbn_jigsaw_paint_to_unlock, slot.pack.getUnlockCount());
			ToastUtils.showToast(message);

			PbnAnalyze.MotivJigScreen.clickLockPic(pack.getId());
			return;
		}

		final PackSource packSource = slot.pack;
		PbnAnalyze.Jigsaw.logClick(pack.getId());

		// A piece with no work whose image is not yet accessible goes through the rewarded-ad
		// flow; any other piece opens directly.
		if (packSource.getWork() == null && !packSource.getImg().isAccessible()) {
			PicAnalyzer.getInstance().queueRate(packSource.getImg().getId(),
					PbnAnalyze.PicShowRate.Type.CLICK_VIDEO, PbnAnalyze.PicShowRate.From.PackPic);
			if (NetworkUtils.isNetworkAvailable(getActivity())) PbnAnalyze.RewardedAd.logTryToShow("pic");
			if (rewardAd != null) {
				adHelper.setRewardListener((RewardControllerImpl) rewardAd);
			}
			adHelper.shouldShow = true;
			// When the placeholder closes, the reward video for this slot's image is shown.
			adHelper.setCloseListener(new RewardAdManager.RewardCallback() {
				@Override
				public void onDone() {
					JigsawPackFragment.this.rewardAd.showReward(slot.pack.getImg().getId());
				}
			});
			// Callback codes: with no network it shows an error unless an ad is on screen; 2
			// preloads the image; 1 or 6 unlock the piece; 7 shows the placeholder ad; others go
			// to handleAdEvent.
			rewardAd.setCallback(integer -> {
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					if (!adHelper.isShowing()) {
						ErrorToast.showNetworkError(getActivity()).show(getActivity());
					}
				} else if (integer == 2) {
					ImageResourcePreloader.getInstance().load(slot.pack.getImg().getId());
				} else if (integer == 1 || integer == 6) {
					unlockPiece(holder, position, slot);
				} else if (integer == 7) {
					adHelper.showAd(getActivity());
				} else {
					handleAdEvent(integer, rewardAd);
				}
			});
			adHelper.requestShow(getActivity());

			if (unlockTask == null) {
				unlockTask = new UnlockTask();
			}
			// The task is re-targeted after the ad request, so it holds this tap's piece by the
			// time an activity result arrives.
			unlockTask.setTarget(holder, position, slot);
		} else {
			final ImgEntityAccessProxy access = packSource.getImg();
			final BorderImageView iv = holder.image;
			PicAnalyzer.getInstance().queueRate(packSource.getImg().getId(),
					PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK, PbnAnalyze.PicShowRate.From.PackPic);
			// open image directly.
			openDirect(position, access, iv, holder.loadedSource, "jigsaw");
		}
	}

	private void unlockPiece(PackItemHolder holder, int position, PackItemHolder.PackItemData slot) {
		PbnAnalyze.RewardedAd.logGetPic("pic");
		InterstitialGate.getInstance().markShown();
		// Clearing the lock and storing a ColoringRecord with the current time gives the image
		// access, so a later tap opens it directly.
		slot.locked = false;

		ColoringRecord coloringRecord = new ColoringRecord();
		coloringRecord.setImgId(slot.pack.getImg().getId());
		coloringRecord.setTime(System.currentTimeMillis());
		slot.pack.getImg().setAccess(coloringRecord);

		final ImgEntityAccessProxy access = slot.pack.getImg();
		final BorderImageView iv = holder.image;
		// Calls the MainTabFragment version directly, bypassing any subclass override of
		// openDirect.
		super.openDirect(position, access, iv, holder.loadedSource, "jigsaw");

		getPieces()[position].bind(slot, null);
	}

	protected void handleAdEvent(int integer, RewardController rewardController) {
		// Code 4 shows the loading state and code 3 shows the no-ad message; any other code is
		// ignored.
		if (integer == 4) {
			adHelper.showLoading();
		} else if (integer == 3) {
			adHelper.showNoAd(getActivity());
		}
	}

	protected final JigsawActivity getJigsawActivity() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		}
		// Throws ClassCastException if the host is not a JigsawActivity.
		return (JigsawActivity) activity;
	}

	private void startCountdown() {
		JigsawActivity jigsawActivity = getJigsawActivity();
		if (jigsawActivity == null) {
			return;
		}
		state = 3;
		// For example, four sources give a count of five; if the bitmap has already loaded, one is
		// used up right away.
		countDown = new PackPrefs(this::scheduleFinishCheck, getPack().getSources().length + 1);
		if (finalPic != null) {
			countDown.countDown();
		}
		jigsawActivity.setCompletedMode(false);
		bindPieces(countDown);
		setPiecesEnabled(true);
	}

	private void scheduleFinishCheck() {
		// The 400 ms delay comes before finishPuzzle, which still checks its own conditions, so an
		// early call does nothing.
		handler.postDelayed(this::finishPuzzle, 400);
	}

	private void startNormalMode() {
		final JigsawActivity jigsawActivity = getJigsawActivity();
		if (jigsawActivity == null) {
			return;
		}
		state = 2;
		jigsawActivity.setCompletedMode(false);
		bindPieces(null);
		setPiecesEnabled(true);
	}

	private void startCompletedMode() {
		final JigsawActivity jigsawActivity = getJigsawActivity();
		if (jigsawActivity == null) {
			return;
		}
		state = 1;
		jigsawActivity.setCompletedMode(true);
		// Pieces are unbound and hidden; the progress bar stays visible until showCompleteImage
		// hides it when the bitmap arrives.
		hidePieces();
		completeImage.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	protected abstract void runAfterFinish(Runnable onFinish);

	private void finishPuzzle() {
		// It returns without effect until the slots exist, every work is in state 2 and an
		// activity is attached.
		if (unlockPackDatas == null) {
			return;
		}
		if (!isAllUnlocked()) {
			return;
		}
		if (getJigsawActivity() == null) {
			return;
		}
		getJigsawActivity().setCompletedMode(true);
		getJigsawActivity().onPuzzleFinished();
		setPiecesEnabled(false);
		PackRepository.getInstance().markFinished(pack.getId());
		PbnAnalyze.Jigsaw.logFinish(pack.getId());
		// The subclass runs its finish animation and must call onFinishAnimation when it is done.
		runAfterFinish(this::onFinishAnimation);
	}

	private void onFinishAnimation() {
		state = 1;
		// A final picture that arrived before the finish is shown now.
		if (getBitmap() != null) {
			showCompleteImage();
		}
		updateDownloadButton();
		startPulse();
	}

	private boolean isPulse;

	private void startPulse() {
		isPulse = true;
		// Clearing pending posts first keeps a single pulse chain; the first pulse comes after 1.2
		// seconds.
		handler.removeCallbacks(pulseRunnable);
		handler.postDelayed(pulseRunnable, 1200);
	}

	private void updateDownloadButton() {
		// With no bitmap there is nothing to save, so the button is hidden and cannot be clicked.
		if (getBitmap() == null) {
			downloadButton.setClickable(false);
			downloadButton.setVisibility(View.GONE);
		} else {
			downloadButton.setClickable(true);
			downloadButton.setVisibility(View.VISIBLE);
			downloadButton.setImageResource(R.drawable.ic_jigsaw_download);
			downloadButton.setOnClickListener(this::onDownloadClick);
		}
	}

	private void onDownloadClick(View view) {
		PbnAnalyze.MotivJigScreen.clickDownload(pack.getId());
		downloadHelp.download(pack, cardLayout);
	}

	protected final boolean isAllUnlocked() {
		// True only when every slot has a work entity in state 2; an empty slot array also gives
		// true.
		for (PackItemHolder.PackItemData slot : unlockPackDatas) {
			final MyWorkEntity entity = slot.pack.getWork();
			if (entity == null
					|| entity.getState() != 2) {
				return false;
			}
		}
		return true;
	}

	private void onWorkUpdated(String imgId, MyWorkEntity entity) {
		if (unlockPackDatas == null) {
			return;
		}
		// Only the first slot whose image id matches is updated; ids from outside this pack are
		// ignored. A matching slot becomes unlocked and unhighlighted and is rebound without the
		// latch.
		for (int index = 0; index < unlockPackDatas.length; ++index) {
			final PackItemHolder.PackItemData slot = unlockPackDatas[index];
			if (slot.pack.getImg().getId().equals(imgId)) {
				slot.pack.setWork(entity);
				slot.locked = false;
				slot.highlighted = false;
				pieces[index].bind(slot, null);
				break;
			}
		}
	}

	private void onWorkReset(String imgId) {
		if (unlockPackDatas == null) {
			return;
		}
		for (int index = 0; index < unlockPackDatas.length; ++index) {
			final PackItemHolder.PackItemData slot = unlockPackDatas[index];
			if (slot.pack.getImg().getId().equals(imgId)) {
				// Resetting clears the work and the progress but leaves the slot unlocked, so the
				// piece can be painted again without an ad.
				slot.pack.setWork(null);
				slot.pack.getImg().setProgress(0);
				slot.locked = false;
				slot.highlighted = false;
				pieces[index].bind(slot, null);
				break;
			}
		}
	}

	private void bindPieces(PackPrefs latch) {
		for (int index = 0; index < pieceCount; ++index) {
			final PackItemHolder item = pieces[index];
			// The latch is null except in countdown mode. Each listener captures its own index, so
			// a tap reports the right slot.
			item.bind(unlockPackDatas[index], latch);
			final int position = index;
			item.container.setOnClickListener((view) ->
					onPieceTapped(item, position, view));
		}
	}

	private void onPieceTapped(PackItemHolder holder, int index, View view) {
		onPieceClicked(holder, index);
	}

	private void setPiecesEnabled(boolean enabled) {
		for (int index = 0; index < pieceCount; ++index) {
			pieces[index].setBorderEnabled(enabled);
		}
	}

	private void hidePieces() {
		for (int index = 0; index < pieceCount; ++index) {
			final PackItemHolder item = pieces[index];
			item.unbind();
			item.container.setVisibility(View.GONE);
		}
	}

	private void initPieces() {
		final JigsawActivity activity = (JigsawActivity) getActivity();
		if (activity == null) {
			return;
		}
		pack = activity.getPack();
		// With no pack there is nothing to show, so the host activity is closed.
		if (pack == null) {
			activity.finish();
			return;
		}

		unlockPackDatas = new PackItemHolder.PackItemData[pieceCount];
		final PackSource[] sources = pack.getSources();
		int lockedCount = 0;
		for (int index = 0; index < pieceCount; ++index) {
			final PackSource source = sources[index];
			// A slot is locked when it needs paintings to unlock and has no work yet. For example,
			// unlock counts of 0, 3 and 5 with no works give slot 0 unlocked, slot 1 locked and
			// highlighted, and slot 2 locked.
			final boolean locked = (source.getUnlockCount() > 0
					&& source.getWork() == null);
			final PackItemHolder.PackItemData slot =
					new PackItemHolder.PackItemData(source, locked);
			if (locked) {
				// Highlight the first one.
				if (lockedCount == 0) {
					slot.highlighted = true;
				}
				++lockedCount;
			}
			unlockPackDatas[index] = slot;
		}

		applyState();
	}

	/**
	 * Runs on the ad result: it sets lock state 0 on every slot's image, rebinds all pieces, then
	 * opens the remembered piece.
	 */
	class UnlockTask implements Runnable {
		private PackItemHolder piece;
		private int pieceIndex;
		private PackItemHolder.PackItemData slot;

		void setTarget(PackItemHolder piece, int index, PackItemHolder.PackItemData slot) {
			this.piece = piece;
			this.pieceIndex = index;
			this.slot = slot;
		}

		@Override
		public void run() {
			for (int index = 0; index < unlockPackDatas.length; index++) {
				PackItemHolder.PackItemData slotData = unlockPackDatas[index];
				slotData.pack.getImg().setLockState(0);
				getPieces()[index].bind(slotData, null);
			}

			final ImgEntityAccessProxy access = slot.pack.getImg();
			final BorderImageView iv = piece.image;
			JigsawPackFragment.super.openDirect(pieceIndex, access, iv, piece.loadedSource, "jigsaw");
		}
	}

	@Override
	protected void clearPendingAction(ImgEntity entity) {
		// After the base handling, the image is marked opened, an action of type 6 tagged with the
		// pack id is stored without waiting for the result, and show-rate tracking starts from
		// MOTIV.
		super.clearPendingAction(entity);
		PackRepository.getInstance().markImgOpened(entity.getId());

		ActionEntity actionEntity = new ActionEntity();
		actionEntity.setImgId(entity.getId());
		actionEntity.setTime(System.currentTimeMillis());
		actionEntity.setType(6);
		actionEntity.setPackId(pack.getId());
		ColorImageRepo.getInstance().insertClassify(actionEntity).subscribe();

		ShowRateAnalyze.beginShow(entity.getId(), ShowRateAnalyze.ShowFrom.MOTIV, null);
	}
}
