package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.task.DBTTaskController;

/** Stand-in for the host platform's local task controller; the local file bodies are the host's. */
public abstract class LocalTaskController implements DBTTaskController {
}
