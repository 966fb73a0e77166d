/*
 * Records a finished high-score run on its map entry and, when the entry qualifies, uploads it
 * through ApiService's highscore handler. submit checks the game mode, raises the local and best
 * scores, then builds a HighscoreUploadData. It fills that with the score, map version and
 * ScoreCalculator stats and sends it with the caller's callback. The upload path handles only
 * BrowseMapEntry and LevelEntry, since any other entry is cast to LevelEntry.
 */
package se.nornevan.software.trafficbuilder.controlled.mapfile;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.HighscoreUploadData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.score.ScoreCalculator;

/**
 * Prepares information from a game context to transmit to Internet for highscore
 * publications
 *
 */
public class HighscoreSubmitter {

    public static void submit(final GameContext context) {
        // Uses a callback that ignores both success and failure.
        submit(context, new Callback<MapScoreInfo>() {
            @Override
            public void success(MapScoreInfo mapScoreInfo, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

	/**
	 * Submits highscore information for a game context
	 *
	 * @param context
	 */
	public static void submit(final GameContext context, Callback<MapScoreInfo> callback) {
        System.out.println("Submitting high score : " + context.getScore().getTotal());

        MapEntry entry = context.getMapEntry();

		// The score is printed before this check, but outside HIGH_SCORE mode nothing is stored or
		// sent.
		if(context.getGameMode() != GameMode.HIGH_SCORE) {
            System.out.println("Skipping submit due to game mode being " + context.getGameMode());
			return;
		}
		
		// Eligibility is decided up front, but the local and best scores below are raised even
		// when upload is false.
		boolean upload = canUpload(entry);
		
		// Apply high score locally
		int score = context.getScore().getTotal();

		// Only a higher score replaces the stored one, and only level entries are saved through
		// saveLevels; the best score changes in memory only. With local 500, best 800 and score
		// 650, local becomes 650 and best stays 800.
		if(entry.getScore() < score) {
			entry.setScore(score);
			
			if(entry instanceof LevelEntry) {
				MapRepository.getInstance().saveLevels();
			}
		}
		
		if(entry.getScore() < score) {
			entry.setScore(score);
		}
		
		if(!upload) return;
		
		// Prepare submit data
		HighscoreUploadData highscoreData = new HighscoreUploadData();
		
		long mapVersion;
		
		// Any entry that is not a BrowseMapEntry is treated as a LevelEntry; canUpload has already
		// required it to be one of the two.
		if(entry instanceof BrowseMapEntry) {
			mapVersion = ((BrowseMapEntry) entry).getMapVersion();
		} else {
	    	mapVersion = ((LevelEntry) entry).getVersion();
		}

		highscoreData.setMapVersion(mapVersion);
		highscoreData.setScore(score);
	
		// Must follow setScore, because fillStats reads the score back from data to work out the
		// vehicle info.
		fillStats(highscoreData);

		long mapId = mapId(entry);

        // The result arrives later through the Retrofit callback, so the line printed below says
        // nothing about whether the upload succeeded.
        ApiService.getInstance()
                .getHighscoreHandler()
                .registerScore(ApiService.getInstance().getAuthentication(), mapId, highscoreData, callback);

        System.out.println("Submitted score " + score + " for map ID " + mapId);
	}
	
	/**
	 * Decides if current entry can upload to the cloud
	 * @param entry
	 * @return
	 */
	public static boolean canUpload(MapEntry entry) {
		// Browsed maps always qualify; level entries also need isInternetAvailable to return true;
		// any other entry type never uploads.
		return (entry instanceof BrowseMapEntry) || 
				(entry instanceof LevelEntry && ApiService.getInstance().isInternetAvailable());
	}

	/**
	 * Fills upload object with stats for how good the performance was
	 * @param data the uploadable object
	 */
	private static void fillStats(HighscoreUploadData data) {
		data.setTimer(ScoreCalculator.getTimer());

		// Fetched once so the stored overhead and the one passed to getVehicleInfo are the same
		// value.
		int overhead = ScoreCalculator.getOverhead();

		data.setOverhead(overhead);
		data.setVehicleInfo(ScoreCalculator.getVehicleInfo(data.getScore(), data.getTimer(), overhead));
	}

	/**
	 * Find the map ID for either browsemap entry or stored level
	 * @param entry
	 * @return
	 */
	public static long mapId(MapEntry entry) {
		long mapId;
		if(entry instanceof BrowseMapEntry) {
	    	mapId = ((BrowseMapEntry) entry).getId();
		} else {
			mapId = ((LevelEntry) entry).getId();
		}
		
		return mapId;
	}

} /* ENDCLASS */
