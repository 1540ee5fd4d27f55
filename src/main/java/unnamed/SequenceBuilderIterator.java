/*
 * Iterator driven by a suspended producer. hasNext resumes the stored continuation until the state
 * byte shows a ready value, a delegated iterator with an element, or completion; next hands out
 * that value and moves the state back. As the Continuation, it receives the producer's final
 * result, rethrowing a failure and otherwise marking the iterator done.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;

public final class SequenceBuilderIterator implements Iterator, Continuation {
   // 0: nothing ready, 1: yielding from iterator, 2: iterator has a next element,
   // 3: nextValue ready, 4: done, 5: failed
   public byte state;
   public Object nextValue;
   public Iterator iterator;
   public Continuation nextStep;

   public final RuntimeException createStateException() {
      RuntimeException exception;
      switch(this.state) {
      case 4:
         exception = new NoSuchElementException();
         break;
      case 5:
         exception = new IllegalStateException("Iterator has failed.");
         break;
      default:
         exception = new IllegalStateException("Unexpected state of the iterator: " + this.state);
      }

      return exception;
   }

   @Override
   public final EmptyCoroutineContext getContext() {
      return EmptyCoroutineContext.INSTANCE;
   }

   @Override
   public final void resumeWith(Object result) {
      kotlin.ResultKt.throwOnFailure(result);
      this.state = 4;
   }

   @Override
   public final boolean hasNext() {
      while(true) {
         switch(this.state) {
         case 0:
            break;
         case 1:
            Iterator current = this.iterator;
            if (current.hasNext()) {
               this.state = 2;
               return true;
            }

            // An exhausted delegated iterator is dropped, and the producer is resumed for more.
            this.iterator = null;
            break;
         case 2:
         case 3:
            return true;
         case 4:
            return false;
         default:
            throw this.createStateException();
         }

         // The state becomes 5 before resuming, so a resume that throws before the producer sets a
         // new state leaves the iterator marked failed. nextStep is cleared first so each
         // continuation is resumed at most once.
         this.state = 5;
         Continuation step = this.nextStep;
         this.nextStep = null;
         step.resumeWith(MultiTypeStyle.KIND_9);
      }
   }

   @Override
   public final Object next() {
      switch(this.state) {
      case 0:
      case 1:
         if (!this.hasNext()) {
            throw new NoSuchElementException();
         }

         // hasNext leaves state 2 or 3 whenever it returns true, so this recursive call returns on
         // its first pass.
         return this.next();
      case 2:
         this.state = 1;
         Iterator current = this.iterator;
         return current.next();
      case 3:
         this.state = 0;
         Object value = this.nextValue;
         // Clearing nextValue stops the iterator from holding a reference to an element it has
         // already returned.
         this.nextValue = null;
         return value;
      default:
         throw this.createStateException();
      }
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
