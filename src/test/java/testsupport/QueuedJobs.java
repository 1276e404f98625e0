package testsupport;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Work of JobIntentServices (JobIntentService.enqueueWork -> JobScheduler.enqueue). Robolectric's
 * job scheduler keeps the job but drops its work items; this shadow keeps them, and
 * {@link #runAll()} hands each one, in order, to a newly created instance of the job's service
 * (onHandleWork), as the system's job would. Use with {@code @Config(shadows = QueuedJobs.class)}.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Object[]> queue = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queue) {
            queue.add(new Object[]{job, work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** The intents of the queued work not run yet, for the given service. */
    public static List<Intent> pending(Class<? extends Service> service) {
        List<Intent> intents = new ArrayList<>();
        synchronized (queue) {
            for (Object[] item : queue) {
                if (((JobInfo) item[0]).getService().getClassName().equals(service.getName())) {
                    intents.add((Intent) item[1]);
                }
            }
        }
        return intents;
    }

    /** Runs all queued work, including work queued while running; returns how many items ran. */
    @SuppressWarnings("unchecked")
    public static int runAll() {
        int ran = 0;
        while (true) {
            Object[] item;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    return ran;
                }
                item = queue.remove(0);
            }
            try {
                Class<? extends Service> type = (Class<? extends Service>)
                        Class.forName(((JobInfo) item[0]).getService().getClassName());
                ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
                Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), (Intent) item[1]);
                controller.destroy();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Job work failed", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ran++;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (queue) {
            queue.clear();
        }
    }
}
