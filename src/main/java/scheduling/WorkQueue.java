package scheduling;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Fixed-size ring buffer of tasks shared by producers and consumers.
 * It never drops tasks and hands a task back when it is full.
 */
public final class WorkQueue {

    public static final AtomicReferenceFieldUpdater<WorkQueue, Object> lastScheduledTaskUpdater = AtomicReferenceFieldUpdater.newUpdater(WorkQueue.class, Object.class, "lastScheduledTask");
    public static final AtomicIntegerFieldUpdater<WorkQueue> producerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "producerIndex");
    public static final AtomicIntegerFieldUpdater<WorkQueue> consumerIndexUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "consumerIndex");
    public static final AtomicIntegerFieldUpdater<WorkQueue> blockingTasksInBufferUpdater = AtomicIntegerFieldUpdater.newUpdater(WorkQueue.class, "blockingTasksInBuffer");
    private volatile Object lastScheduledTask = null;
    private volatile int producerIndex = 0;
    private volatile int consumerIndex = 0;
    private volatile int blockingTasksInBuffer;

    // 128 slots, indexed with the mask 0x7f
    public final AtomicReferenceArray buffer = new AtomicReferenceArray(128);

    /**
     * Adds task to the queue.
     *   returns: null if task was added, the task itself if queue is full
     */
	public final Task offerTask(Task task) {
		// Full at 127 rather than 128, so one slot always stays empty. The indexes are unbounded
		// ints, and the subtraction stays correct after they overflow.
		if (producerIndexUpdater.get(this) - consumerIndexUpdater.get(this) == 127) {
			return task;
		}
		boolean withBlockingInterruption = task.context.mode == 1;
		if (withBlockingInterruption) {
			blockingTasksInBufferUpdater.incrementAndGet(this); // Publish the task count first, then publish the task
		}
		// Masking still works after int overflow because 2^32 is a multiple of 128. For example,
		// index 130 maps to slot 2.
		int idx = producerIndexUpdater.get(this) & 0x7f;
		// A consumer moves consumerIndex forward before it clears the slot, so wait here until the
		// previous task is gone.
		while(buffer.get(idx) != null) {
			Thread.yield();
		}
		buffer.lazySet(idx, task);
		// The task is stored before the index moves, so a consumer that sees the new index finds
		// the task in place.
		producerIndexUpdater.incrementAndGet(this);
		return null;
	}

	/**
     * Retrieves head task from the queue.
     *   returns: null if queue is empty
     */
    public final Task pollTask() {
        while (true) {
            int idx = consumerIndexUpdater.get(this);
            if (idx - producerIndexUpdater.get(this) == 0) return null;
            int slot = idx & 0x7f;

		    // Only the thread that wins this compare-and-set takes the slot.
		    if (consumerIndexUpdater.compareAndSet(this, idx, idx + 1)) {
                Task task = (Task) buffer.getAndSet(slot, null);
            	// A null slot means trySteal already removed this task. The claimed index is used
            	// up and the loop moves on.
            	if(task == null) continue;

            	boolean withBlockingInterruption = task.context.mode == 1;
                if (withBlockingInterruption) {
                    blockingTasksInBufferUpdater.decrementAndGet(this);
                }
                return task;
            }
        }    
	}

	/**
     * Tries to take the task stored at the given position when its
     * blocking mode matches {@code blocking}.
     *   returns: the removed task, or null if nothing matching was taken
     */
    public final Task trySteal(int stealingMode, boolean blocking) {
        int idx = stealingMode & 0x7f;
        Task task = (Task) buffer.get(idx);
        if (task != null && ((task.context.mode == 1) == blocking)) {
            while (true) {
                // Retry only while the slot still holds the same task. If it changed or was
                // emptied, another thread took it.
                boolean result = buffer.compareAndSet(idx, task, null);
                if (result) {
                    if (blocking) {
                        blockingTasksInBufferUpdater.decrementAndGet(this);
                    }
                    return task;
                }
                if (buffer.get(idx) != task) return null;
            }
        }
        return null;
    }

}
