/*
 * start opens the cycle. For each ad type, load reserves the slot, a worker thread fetches
 * MediationInstructions and a WaterfallPlan, and back on the UI thread either an auction over the
 * AUCTION section or the WATERFALL list decides which source loads. startLoad attaches an
 * EntryListener, whose callbacks advance the waterfall on failure or timeout, mark the ad LOADED,
 * and after a close or show failure free the slot and load again. All steps share the entries map,
 * whose object identity tells current work from stale threads, timers and callbacks. A waterfall
 * that runs out retries through a per-type Backoff.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.common.Backoff;
import com.melravo.sdk.common.AndroidUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.SdkLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one shared ad unit per ad type, loaded for the type's default placement through the
 * waterfall that the mediation instructions pick, and shows it for any placement. State is
 * changed on the UI thread only.
 */
class AdUnitsManager {

    /**
     * The entry present for a type is the only one whose callbacks count. Each waterfall step puts
     * a new AdUnitEntry here, so comparing an older object with == reveals a stale callback or
     * timer. A present key also blocks new loads of that type.
     */
    private final Map<AdType, AdUnitEntry> entries = new EnumMap<>(AdType.class);
    /**
     * Created at a type's first retry and removed on its next successful load, so the delay grows
     * only across consecutive failures.
     */
    private final Map<AdType, Backoff> backoffs = new EnumMap<>(AdType.class);
    private Activity activity;
    private AdsListener listener;
    private AdUnitsLifecycleController lifecycleController;
    private boolean suspended;
    /**
     * Never reset: once destroy has run, load returns at once for good.
     */
    private boolean destroyed;

    /**
     * Must run before any other call, because setState uses listener and every load uses activity.
     */
    void start(Activity activity, AdsListener listener) {
        this.activity = activity;
        this.listener = listener;
        lifecycleController = new AdUnitsLifecycleController(this, activity);
        lifecycleController.start();
        loadMissing();
    }

    private void loadMissing() {
        load(AdType.INTERSTITIAL);
        load(AdType.REWARDED_VIDEO);
    }

    private static String defaultPlacement(AdType adType) {
        return adType == AdType.INTERSTITIAL ? Pam.DEFAULT_INTERSTITIAL_PLACEMENT_NAME
                : Pam.DEFAULT_REWARDED_VIDEO_PLACEMENT_NAME;
    }

    /**
     * Does nothing while suspended, or while the type has an ad loading, loaded or showing.
     */
    private void load(final AdType adType) {
        if (suspended || destroyed || entries.containsKey(adType)) {
            return;
        }
        // Placeholder with no source or provider. Taking the slot now makes repeated load calls
        // return early while instructions are fetched, and its LOADING report carries a null unit
        // id.
        final AdUnitEntry pending = new AdUnitEntry(adType, null, Collections.<AdUnitInfo>emptyList(), 0, null);
        entries.put(adType, pending);
        setState(pending, AdState.LOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Instruction fetching and waterfall selection run on this worker thread; only
                    // their results cross to the UI thread.
                    final MediationInstructions instructions = MediationInstructionsManager.getInstance().getInstructions();
                    final WaterfallSelector.WaterfallPlan plan = new WaterfallSelector(instructions)
                            .selectWaterfall(defaultPlacement(adType), RequestParams.buildParams(activity), adType);
                    AndroidUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<AdUnitInfo> waterfall = plan.waterfall.get(WaterfallSection.WATERFALL);
                            List<AdUnitInfo> bidders = plan.waterfall.get(WaterfallSection.AUCTION);
                            // Skips the result when destroy or a retry has removed the placeholder
                            // from the slot in the meantime.
                            if (entries.get(adType) == pending) {
                                // next with index 0 builds the first real entry; on an empty
                                // waterfall its source is null, and loadFrom then retries later.
                                AdUnitEntry first = pending.next(instructions,
                                        waterfall != null ? waterfall : Collections.<AdUnitInfo>emptyList(), 0);
                                if (bidders == null || bidders.isEmpty()) {
                                    loadFrom(first);
                                } else {
                                    runAuction(first, bidders);
                                }
                            }
                        }
                    });
                } catch (Throwable t) {
                    ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, t);
                    AndroidUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (entries.get(adType) == pending) {
                                // A failed fetch or selection also goes through the backoff, so
                                // the slot is not left taken.
                                retryLater(pending);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Loads the entry's source, or the first one after it that is not capped. Past the end of the
     * waterfall the type is tried again later.
     */
    private void loadFrom(final AdUnitEntry entry) {
        AdUnitEntry current = entry;
        // With sources A, B and C at index 0 and A refused by canShow, the loop builds a new entry
        // at 1 and loads B; if all three are refused, it ends at 3 and retries later.
        while (current.index < current.waterfall.size() && !ShowCapTracker.getInstance(activity).canShow(current)) {
            current = current.next(current.instructions, current.waterfall, current.index + 1);
        }
        if (current.index >= current.waterfall.size()) {
            retryLater(current);
            return;
        }
        // Waterfall sources load without a bid payload.
        startLoad(current, ProviderFactory.createProvider(activity, current.adUnit, current.instructions), null);
    }

    private void startLoad(final AdUnitEntry loading, AdProvider provider, String payload) {
        // Taking the slot before load lets callbacks raised during load see this entry as current.
        entries.put(loading.adType, loading);
        loading.provider = provider;
        loading.provider.setListener(new EntryListener(loading));
        // State must be LOADING before load, because onLoaded counts only in that state; a
        // provider that answers synchronously would otherwise be set back to LOADING after it
        // loaded.
        setState(loading, AdState.LOADING);
        loading.provider.load(activity, payload);
        // Per-network seconds become milliseconds; the long literal keeps the product a long, so
        // 30 gives 30000.
        long timeoutMs = loading.instructions.getMediationSettings()
                .getLoadAdTimeoutSecondsByNetwork(loading.adUnit.network) * 1000L;
        AndroidUtils.runOnUiThreadDelayed(timeoutMs, new Runnable() {
            @Override
            public void run() {
                // A late timer for an entry that has loaded, failed or been replaced does nothing.
                if (entries.get(loading.adType) == loading && loading.state == AdState.LOADING) {
                    SdkLogger.logWarning("Load timed out: " + loading);
                    loadNext(loading);
                }
            }
        });
    }

    /**
     * Runs the rule's bidders through an auction, off the UI thread because the providers' tokens
     * may block. The first entry of the waterfall stands for the type until the result arrives.
     */
    private void runAuction(final AdUnitEntry entry, List<AdUnitInfo> sources) {
        entries.put(entry.adType, entry);
        final List<BidAuction.BidderInfo> bidders = new ArrayList<>();
        final List<AdProvider> providers = new ArrayList<>();
        for (AdUnitInfo source : sources) {
            AdProvider provider = ProviderFactory.createProvider(activity, source, entry.instructions);
            // Only providers that can supply a bidder token take part. bidders and providers are
            // filled together and stay index-aligned, which onAuctionResult relies on to find the
            // winner's provider.
            if (provider instanceof BidderTokenSource) {
                providers.add(provider);
                bidders.add(new BidAuction.BidderInfo(source, (BidderTokenSource) provider));
            } else {
                provider.destroy();
            }
        }
        AppMediationSettings settings = entry.instructions.getMediationSettings();
        // When no source can bid, the waterfall loads directly.
        if (bidders.isEmpty()) {
            destroyAll(providers, null);
            loadFrom(entry);
            return;
        }
        final AuctionManager auction;
        try {
            auction = new AuctionManager(activity, Collections.singletonMap(entry.adType, bidders), entry.placement,
                    settings.auctionClientType, settings.auctionConfig, settings.auctionTimeoutMs, settings.isInTestMode());
        } catch (RuntimeException e) {
            // A failed auction setup is reported, and the waterfall is used instead.
            ErrorReporter.getInstance().reportException(HandledExceptionKeys.FAILED_LOADING_ADD, e);
            destroyAll(providers, null);
            loadFrom(entry);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                auction.addListener(entry.adType, new BidAuction.AuctionResultListener() {
                    @Override
                    public void onResult(final BidAuction.AuctionResult result) {
                        // The result arrives on the auction's thread and moves to the UI thread
                        // before it touches entries.
                        AndroidUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onAuctionResult(entry, auction, bidders, providers, result);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * The winner is loaded with its payload when its bid beats the best waterfall price; otherwise
     * the waterfall is tried. Win or loss is reported when there were bids. The result of a round
     * whose entry is no longer current, such as the one started at the winner's display, is dropped,
     * and the provider of the ad that is now loaded or showing is kept.
     */
    private void onAuctionResult(AdUnitEntry entry, AuctionManager auction, List<BidAuction.BidderInfo> bidders,
            List<AdProvider> providers, BidAuction.AuctionResult result) {
        AdUnitEntry current = entries.get(entry.adType);
        if (current != entry || entry.provider != null) {
            destroyAll(providers, current != null ? current.provider : null);
            return;
        }
        // The floor is the highest rpm anywhere in the waterfall, capped sources included, and 0
        // when the waterfall is empty. With rpms 1.2, 3.5 and 0.8 the floor is 3.5, so a bid of
        // 3.5 loses and a bid of 3.6 wins.
        double floor = 0;
        for (AdUnitInfo source : entry.waterfall) {
            floor = Math.max(floor, source.getRpm());
        }
        BidAuction.AuctionBid winner = result.getWinningBid();
        boolean won = winner != null && winner.getBid() > floor;
        if (!result.getBids().isEmpty()) {
            // A win reports the winning bid; a loss reports the floor as the price that had to be
            // beaten.
            auction.update(entry.adType, won, won ? winner.getBid() : floor);
        }
        // indexOf finds the winner among the bidders, and the same index picks its provider from
        // the parallel list.
        AdProvider winnerProvider = won ? providers.get(bidders.indexOf(winner.getBidder())) : null;
        destroyAll(providers, winnerProvider);
        if (won) {
            // Index -1 marks the bid entry; if it fails or times out, loadNext moves to index 0,
            // the top of the same waterfall.
            AdUnitEntry bid = new AdUnitEntry(entry.adType, entry.instructions, entry.waterfall, -1,
                    winner.getBidder().getAdUnitInfo());
            // Kept so that this ad's impression is reported to the auction.
            bid.auction = auction;
            startLoad(bid, winnerProvider, winner.getPayload());
        } else {
            loadFrom(entry);
        }
    }

    private static void destroyAll(List<AdProvider> providers, AdProvider keep) {
        for (AdProvider provider : providers) {
            if (provider != keep) {
                provider.destroy();
            }
        }
    }

    private void loadNext(AdUnitEntry failed) {
        // Destroying clears the failed provider's listener, so its late callbacks are not
        // delivered.
        failed.destroy();
        loadFrom(failed.next(failed.instructions, failed.waterfall, failed.index + 1));
    }

    private void retryLater(final AdUnitEntry entry) {
        entry.destroy();
        // The slot is freed before the timer so the delayed load passes its guard; while suspended
        // that load does nothing, and setSuspended(false) starts loading again.
        entries.remove(entry.adType);
        setState(entry, AdState.IDLE);
        Backoff backoff = backoffs.get(entry.adType);
        if (backoff == null) {
            backoff = new Backoff(5, 120);
            backoffs.put(entry.adType, backoff);
        }
        // The delay grows with each consecutive failure of this type; Backoff decides the amounts.
        backoff.increaseDelay();
        AndroidUtils.runOnUiThreadDelayed(backoff.getRemainingDelay(), new Runnable() {
            @Override
            public void run() {
                load(entry.adType);
            }
        });
    }

    boolean isLoaded(AdType adType) {
        AdUnitEntry entry = entries.get(adType);
        // Caps are checked again here, so an ad that loaded before its cap was reached reports not
        // loaded.
        return entry != null && entry.state == AdState.LOADED && ShowCapTracker.getInstance(activity).canShow(entry);
    }

    /**
     * Every placement shares the ad type's ad unit.
     */
    boolean isLoaded(String placement, AdType adType) {
        return isLoaded(adType);
    }

    void show(String placement, AdType adType) {
        AdUnitEntry entry = entries.get(adType);
        if (!isLoaded(adType)) {
            listener.onFailedToShow(placement, adType, entry != null && entry.adUnit != null ? entry.adUnit.network.name() : null,
                    entry != null && entry.adUnit != null ? entry.adUnit.unitId : null, AdError.NO_FILL);
            return;
        }
        // Later callbacks for this ad report the placement that showed it, not the default one.
        entry.placement = placement;
        setState(entry, AdState.SHOWING);
        entry.provider.showAd(activity);
    }

    void setSuspended(boolean suspended) {
        // Suspending only blocks new loads; loads already running continue.
        this.suspended = suspended;
        if (!suspended) {
            loadMissing();
        }
    }

    void destroy() {
        destroyed = true;
        // Emptying the map makes every pending thread result, timer and auction result find no
        // current entry and drop itself.
        for (AdUnitEntry entry : entries.values()) {
            entry.destroy();
        }
        entries.clear();
    }

    Object[] getInternalState() {
        // The suspended flag and the entries' text, for debugging.
        return new Object[]{suspended, entries.toString()};
    }

    private void setState(AdUnitEntry entry, AdState state) {
        entry.state = state;
        String unitId = entry.adUnit != null ? entry.adUnit.unitId : null;
        // The placeholder reports a null unit id.
        listener.onStateChanged(entry.placement, entry.adType, state, unitId);
        if (Pam.adsStateDebugger != null) {
            Pam.adsStateDebugger.reportState(state.name(), entry.toString());
        }
    }

    /**
     * Turns one provider's callbacks into the AdsListener calls of the placement it shows for.
     * Callbacks for an entry that is no longer current are dropped.
     */
    private class EntryListener implements AdListener {
        private final AdUnitEntry entry;

        EntryListener(AdUnitEntry entry) {
            this.entry = entry;
        }

        /**
         * Identity, not equality: a newer entry for the same source is a different object.
         */
        private boolean isCurrent() {
            return entries.get(entry.adType) == entry;
        }

        private String network() {
            return entry.adUnit.network.name();
        }

        @Override
        public void onLoaded(String bidPayload) {
            // bidPayload is not used here, and a load that arrives after a timeout or replacement
            // is ignored.
            if (isCurrent() && entry.state == AdState.LOADING) {
                // A success resets the type's retry delay.
                backoffs.remove(entry.adType);
                setState(entry, AdState.LOADED);
            }
        }

        @Override
        public void onFailedToLoad(AdError error) {
            if (isCurrent() && entry.state == AdState.LOADING) {
                SdkLogger.logDebug("Failed to load " + entry + ": " + error);
                loadNext(entry);
            }
        }

        @Override
        public void onNoLongerAvailable() {
            // Only a loaded, unshown ad is replaced here; while it is showing, close or show
            // failure ends it instead.
            if (isCurrent() && entry.state == AdState.LOADED) {
                finish();
            }
        }

        @Override
        public void onOpened() {
            // Opened, clicked and impression callbacks are forwarded without the currency check,
            // even for an entry that is no longer current.
            listener.onOpened(entry.placement, entry.adType, network(), entry.adUnit.unitId);
        }

        @Override
        public void onImpression() {
            if (entry.auction != null) {
                // Bid wins only: tells the auction that its winner was displayed.
                entry.auction.notifyWinnerDisplayed(entry.adType);
            }
            // Counts the show toward ShowCapTracker's caps, which loadFrom and isLoaded consult.
            ShowCapTracker.getInstance(activity).recordShow(entry);
            listener.onImpression(entry.placement, entry.adType, network(), entry.adUnit.unitId);
        }

        @Override
        public void onClicked() {
            listener.onClicked(entry.placement, entry.adType, network(), entry.adUnit.unitId);
        }

        @Override
        public void onRewardedVideoCompleted(Reward reward) {
            if (entry.adType != AdType.REWARDED_VIDEO) {
                return;
            }
            // Read by onClosed, so the close callback tells whether the reward was earned.
            entry.rewarded = true;
            // A null reward is sent as Reward.EMPTY_REWARD.
            RewardCallbackTask.send(new RewardCallbackTask.CallbackData(activity,
                    reward != null ? reward : Reward.EMPTY_REWARD, entry.adUnit.network, entry.placement));
            listener.onRewardedVideoCompleted(entry.placement, network(), entry.adUnit.unitId);
        }

        @Override
        public void onClosed() {
            listener.onClosed(entry.placement, entry.adType, network(), entry.adUnit.unitId, entry.rewarded);
            // The close is always forwarded, but the type reloads only when this is still its
            // entry.
            if (isCurrent()) {
                finish();
            }
        }

        @Override
        public void onFailedToShow(AdError error) {
            listener.onFailedToShow(entry.placement, entry.adType, network(), entry.adUnit.unitId, error);
            if (isCurrent()) {
                finish();
            }
        }

        /**
         * Drops the entry and loads the next ad.
         */
        private void finish() {
            // Order matters: the slot must be empty before load, or load's guard returns and no
            // new ad is requested.
            entry.destroy();
            entries.remove(entry.adType);
            setState(entry, AdState.IDLE);
            load(entry.adType);
        }
    }

    /**
     * One attempt of a waterfall: the source at index, and the provider built for it.
     */
    static class AdUnitEntry {
        final AdType adType;
        final MediationInstructions instructions;
        final List<AdUnitInfo> waterfall;
        /**
         * Position in the waterfall: -1 for an auction winner, and waterfall.size() or more means
         * past the end.
         */
        final int index;
        final AdUnitInfo adUnit;
        AdProvider provider;
        /** The auction this entry's ad won, told when the ad is displayed. */
        AuctionManager auction;
        AdState state = AdState.IDLE;
        /**
         * Starts as the type's default placement; show replaces it.
         */
        String placement;
        boolean rewarded;

        AdUnitEntry(AdType adType, MediationInstructions instructions, List<AdUnitInfo> waterfall, int index,
                AdUnitInfo adUnit) {
            this.adType = adType;
            this.instructions = instructions;
            this.waterfall = waterfall;
            this.index = index;
            this.adUnit = adUnit;
            this.placement = defaultPlacement(adType);
        }

        AdUnitEntry next(MediationInstructions instructions, List<AdUnitInfo> waterfall, int index) {
            // Entries never move in place; each step is a new object, which keeps the == checks
            // against entries meaningful. Past the end the source is null.
            return new AdUnitEntry(adType, instructions, waterfall, index, index < waterfall.size() ? waterfall.get(index) : null);
        }

        AdUnitInfo getAdUnit() {
            return adUnit;
        }

        void destroy() {
            if (provider != null) {
                // The listener is cleared before destroy, so callbacks raised by destroy do not
                // reach the EntryListener; the null check makes repeated calls do nothing.
                provider.setListener(null);
                provider.destroy();
                provider = null;
            }
        }

        @Override
        public String toString() {
            return adType + " " + state + " " + adUnit;
        }
    }
}
