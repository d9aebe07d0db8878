/*
 * Builds a task by reflection from the id's taskClass, resolved in this package. The class must
 * have a public constructor taking TaskIdEnum, Map and TaskCallback in that order.
 */
package com.rennodex.ui.task;

import java.lang.reflect.Constructor;
import java.util.Map;

public class TaskFactory {

    public static Task createTask(TaskIdEnum taskId, Map<TaskParamKey, Object> param,
                                  TaskCallback callback) {
        Task task = null;
        String taskClass = taskId.taskClass;
        String packageName = TaskFactory.class.getPackage().getName();
        String clazz = packageName + "." + taskClass;
        try {
            Constructor<?> constructor = Class.forName(clazz).getConstructor(TaskIdEnum.class,
                    Map.class, TaskCallback.class);
            task = (Task) constructor.newInstance(taskId, param, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    public static Task createTask(TaskIdEnum taskId, TaskCallback callback) {
        // Passes a null map, so tasks that read param directly, such as WXTask and
        // QiniuUploadTask, throw on it.
        return createTask(taskId, null, callback);
    }
}
