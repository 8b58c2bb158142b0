/*
 * Keeps up to 50 strings in a fixed ring buffer. Adding a string already present moves it to the
 * newest position instead of duplicating it, and toArray reads the strings back newest first. All
 * three methods share front, rear and size: rear is the next write slot, and rear == front means
 * empty when data[front] is null and full otherwise. front stays 0 until the buffer first fills;
 * after that, each new string overwrites the oldest and size stays at capacity.
 */
package com.renvozo.kankan.tools;

import com.renvozo.kankan.mtxx.DebugLog;

import java.io.Serializable;

/**实现循环队列*/
public class AtQueue implements Serializable{

		public static int capacity = 50; //队列容量
		public String []data;
		/**
		 * Shared state for addUnique, toArray and clear.
		 */
		public int front,rear,size;

		public AtQueue(){
			front=0;
			rear=0;
			size=0;
			data=new String[capacity];
		}
		
		/**
		 * Example: after adding "a", "b", "c" (front 0, rear 3), adding "a" again shifts "b" and
		 * "c" down to slots 0 and 1 and writes "a" to slot 2, so toArray returns a, c, b.
		 */
		public final void addUnique(String user) {
			// 先查找,如果存在,我们首先将这个delete掉,然后再insert
			
			int i = -1;
			if (rear == front) {
				String tmp = data[front];
				if (tmp != null) { // 先看front中存储的是不是user
					if (!tmp.equals(user)) {
						i = front + 1;
						i = (i + capacity) % capacity;
						while (i != rear) {
							if (data[i].equals(user))
								break;
							i++;
							i = (i + capacity) % capacity;
						}
						if (i == rear) {
							i = -1;
						}
					} else {
						i = front;
					}
				}

			} else {
				// In the non-full case front is 0 and rear equals size, so the plain i < rear
				// bound covers exactly the stored slots.
				for (i = front; i < rear; i++, i = (i + capacity) % capacity) {
					if (data[i].equals(user)) {
						break;
					}
				}
				if (i >= rear) {
					i = -1;
				}
			}

			if (i == -1) { // insert
				// Full ring: advancing front drops the oldest entry, the write below reuses its
				// slot, and size is left at capacity.
				if (rear == front && data[front] != null) {
					front++;// 队列已满，覆盖最早的元素
					front = (front + capacity) % capacity;
				} else {
					size++;
				}
				data[rear] = user;
				rear++;
				rear = (rear + capacity) % capacity;
			}

			else { // delete then insert
				// 如果是队列满了一圈了
				if (front == rear) {
					// When the match is already the newest entry nothing moves.
					if (i != (rear - 1 + capacity) % capacity) {//如果不是队尾元素，才删除&移动
						i = (i + 1) % capacity;
						while (i != rear) {
							data[(i - 1 + capacity) % capacity] = data[i];
							i++;
							i = (i + capacity) % capacity;
						}
						data[(rear - 1 + capacity) % capacity] = user;
					}
				} else {
					i = (i + 1) % capacity;
					while (i < rear) {
						data[(i - 1 + capacity) % capacity] = data[i];
						i++;
						i = (i + capacity) % capacity;
					}
					data[(rear - 1 + capacity) % capacity] = user;

				}
			}
		}

		public final String[] toArray() {
			try {

				String[] tempStrArr = null;

				String temC = "getStrArray->mSize=" + size + " mFront=" + front
						+ " mRear=" + rear + " mArrayData" + data;
				DebugLog.trace();
					
				if (size != 0) {
					
					// Indices outside the array give null instead of an array.
					if (size > capacity || rear >= capacity) {
						DebugLog.trace();
						return tempStrArr;
					}

					tempStrArr = new String[size];
					
					int i = 0;
					// Starts at the slot just behind rear, the newest entry, and walks backwards
					// toward front, stopping once size entries are copied.
					int rear = (this.rear - 1 + capacity) % capacity;
					tempStrArr[i] = data[rear];

					while (rear != front) {
						i++;
						if (i >= size) { // 如果录入的元素正好是maxqueue size 则不需要循环
							break;
						}

						
						rear--;
						rear = (rear + capacity) % capacity;
						temC = "while (rear != front)->i=" + i + " rear="
								+ rear;
						DebugLog.trace();
						tempStrArr[i] = data[rear];
					}
					
					if (i >= size) {
						DebugLog.trace();
						return null;

					}

					temC = "正常返回tempStrArr=" + tempStrArr;
					DebugLog.trace();
					return tempStrArr;
				}
				return tempStrArr;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}
		public final void clear(){
			
			data = new String[capacity];
			front = 0;
			rear = 0;
			size = 0;
			
		}
}
