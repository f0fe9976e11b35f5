/*
 * Reuses the WebView setup of StatisticsAct, swapping only the page, teamstatistic.html with the
 * same userid query, and the title.
 */
package melnodex.app.activities;

import melnodex.app.R;
import melnodex.app.utils.NetworkInterfaceUtils;

/**
 * The statistics page of the user's team.
 */
public class TeamStatistic extends StatisticsAct {

	@Override
	String getUrl() {
		return NetworkInterfaceUtils.domain + "teamstatistic.html";
	}

	@Override
	int[] getTitles() {
		return new int[] { R.string.my_team_statistic };
	}
}
