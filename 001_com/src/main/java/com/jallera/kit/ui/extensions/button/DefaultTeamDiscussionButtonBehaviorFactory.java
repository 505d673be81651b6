/*
 * Each call to getBehavior builds a new DefaultTeamDiscussionButtonBehavior and copies in this
 * factory's workflow instance, user and process URL, which the behavior then reads to decide
 * visibility and build its title and description.
 */
package com.jallera.kit.ui.extensions.button;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.wellavan.workplace.sdk.navigation.behaviors.ITeamDiscussionButtonBehavior;
import com.wellavan.workplace.sdk.navigation.behaviors.ITeamDiscussionButtonBehaviorFactory;
import com.wellavan.workplace.sdk.team.exception.InvalidBehaviorException;
import com.wellavan.workplace.team.navigation.behaviors.AbstractTeamDiscussionButtonBehaviorFactory;

/**
 * Default team discussion button behavior factory : can create {@link DefaultTeamDiscussionButtonBehavior}
 *
 */
public class DefaultTeamDiscussionButtonBehaviorFactory extends AbstractTeamDiscussionButtonBehaviorFactory
        implements ITeamDiscussionButtonBehaviorFactory {

    private static final Logger LOG = Logger.getLogger(DefaultTeamDiscussionButtonBehaviorFactory.class);

    public DefaultTeamDiscussionButtonBehaviorFactory() {
        super();
    }

    @Override
    public ITeamDiscussionButtonBehavior getBehavior() throws InvalidBehaviorException {
        ITeamDiscussionButtonBehavior behavior = new DefaultTeamDiscussionButtonBehavior();
        // Needed before use: the title, the description and the container-list visibility check
        // all read from this instance.
        behavior.setWorkflowInstance(getWorkflowInstance());
        behavior.setUser(getUser());
        // Passed into the description's localized text along with the reference.
        behavior.setProcessUrl(getProcessUrl());
        return behavior;
    }

}
