package com.pridanix.server.task;

import com.pridanix.server.entity.Entity;

/**
 * A job an entity works on over several updates. init takes the request (a shared instance, so
 * the task copies what it keeps) and returns false to refuse it; execute returns true once done.
 */
public interface Task<T> {

	boolean init(Entity actor, T request);

	boolean execute(Entity actor, float dt);

	void stop(Entity actor);

}
