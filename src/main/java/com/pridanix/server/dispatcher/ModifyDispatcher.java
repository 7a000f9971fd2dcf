/*
 * Starts a modify task for a signed-in player. A request is ignored when the current task is
 * already a ModifyTask on the same target id and modifier id, so repeats don't restart it.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.player.Modify;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;
import com.pridanix.server.task.ModifyTask;
import com.pridanix.server.task.Task;

public class ModifyDispatcher implements Dispatcher<Modify> {
	
	private final String dispatcherName = getClass().getSimpleName();
	
	@Override
	public void dispatch(Messenger messenger, int dataType, Modify data) {
		Session session = S.isSigned(messenger, data.id, dispatcherName);
		if(session == null) return;
		
		Entity player = session.player;

		Task<?> task = player.taskManager.currentTask();
		if(task instanceof ModifyTask) {
			ModifyTask modifyTask = (ModifyTask)task;
			// If the current task's target or modifier is null, it can't be compared, so the
			// request goes on to modify.
			if(modifyTask.target != null && 
				modifyTask.modifier != null && 
				modifyTask.target.id == data.targetId && 
				modifyTask.modifier.id == data.modifierId) {
				return;
			}
		}
		
		player.taskManager.modify(data);
	}

}
