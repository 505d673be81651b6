/* Stand-in for the workplace SDK, which is not available here: builds the behaviour of the "discuss" button. */
package com.wellavan.workplace.sdk.navigation.behaviors;

import com.wellavan.workplace.sdk.team.exception.InvalidBehaviorException;

public interface ITeamDiscussionButtonBehaviorFactory {

	ITeamDiscussionButtonBehavior getBehavior() throws InvalidBehaviorException;
}
