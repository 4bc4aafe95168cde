/*
 * Keeps objects first in, first out in a ring buffer that grows as needed, with every public
 * method synchronized on the instance. head marks the oldest element and tail the next free slot.
 * enqueue grows the buffer as soon as tail would meet head, so at least one slot stays free. As a
 * result, head == tail means empty, and size is derived from the two indexes alone.
 */
package unnamed;

/**
 * 循环队列。
 * 
 */
public final class CircularQueue {
  /** 数据缓冲区。 */
  private Object[] buffer = new Object[0];
  /** 头位置。 */
  private int head;
  /** 尾部位置。 */
  private int tail;
  /** 缓冲区增长步长。 */
  private int growth;

  /**
   * 构造循环队列。
   * 
   * @param capacity 缓冲区初始大小。
   * @param growth 缓冲区增长步长。
   */
  public CircularQueue(int capacity, int growth) {
    if (capacity < 0) {
      throw new IllegalArgumentException("Illegal Capacity: " + capacity);
    }
    this.buffer = new Object[capacity];
    this.growth = growth;
  }

  /**
   * 从队列头开始复制n个元素到指定的数组。
   * 
   * @param array 指定的数组。
   */
  public final synchronized void copyTo(final Object[] array) {
    if (array != null && array.length >= size()) {
      final int len = buffer.length;
      // Walks from head to tail, wrapping at len, but fills array from index size()-1 downward, so
      // the head element ends up last; e.g. a queue A, B, C gives {C, B, A}.
      for (int i = head, l = size() - 1; i != tail; i = ++i % len, l--) {
        array[l] = buffer[i];
      }
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * 入队。
   * 
   * @param obj 数据对象。
   */
  public final synchronized void enqueue(final Object obj) {
    buffer[tail] = obj;
    int newTail = (tail + 1) % buffer.length;
    if (head == newTail) {
      // 循环缓冲区扩容。
      Object[] replace = new Object[buffer.length + growth];
      // Example: length 4, head 2, newTail 2. The two slots from head move to the end of an 8-slot
      // array (6 and 7), and head becomes 6. Slots 0 and 1 stay in place and tail becomes 2, so
      // size is 8 - 6 + 2 = 4.
      int moved = buffer.length - head;
      System.arraycopy(buffer, head, replace, replace.length - moved, moved);
      head = replace.length - moved;
      System.arraycopy(buffer, 0, replace, 0, newTail);
      buffer = replace;
    }
    tail = newTail;
  }

  /**
   * 出队。
   * 
   * @return 数据对象。
   */
  public final synchronized Object dequeue() {
    Object obj = null;
    if (!isEmpty()) {
      obj = buffer[head];
      buffer[head] = null;
      head = ++head % buffer.length;
    }
    return obj;
  }

  /**
   * 移除指定的数据对象。
   * 
   * @param obj Object
   * @return boolean
   */
  public final synchronized boolean remove(final Object obj) {
    boolean succ = false;
    int index = indexOf(obj);
    if (index >= 0) {
      succ = true;
      buffer[index] = null;
    }
    return succ;
  }

  /**
   * 清空循环队列。
   */
  public final synchronized void clear() {
    for (int i = buffer.length - 1; i >= 0; i--) {
      buffer[i] = null;
    }
    tail = head = 0;
  }

  /**
   * 查找数据对象在缓冲区中的位置。
   * 
   * @param obj 数据对象。
   * @return 位置，不存在时返回-1。
   */
  public final synchronized int indexOf(final Object obj) {
    int index = -1;
    for (int i = buffer.length - 1; i >= 0; i--) {
      if (buffer[i] == obj || (buffer[i] != null && buffer[i].equals(obj))) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * 获取队列尺寸。
   * 
   * @return 元素数目。
   */
  public final synchronized int size() {
    return (tail < head) ? (buffer.length - head + tail) : (tail - head);
  }

  /**
   * 队列空时返回true。
   * 
   * @return boolean
   */
  public final synchronized boolean isEmpty() {
    return (tail == head ? true : false);
  }
}
