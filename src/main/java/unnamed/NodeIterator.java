/*
 * Walks a linked chain of nodes from next through expectedEnd, inclusive, stepping with node.next
 * when direction is 0 and with node.previous otherwise. Each next() call returns the current node
 * and moves the cursor on, unless that node was the end. onNodeRemoved moves both the end marker
 * and the cursor off a node being unlinked, so iteration can go on while the list changes.
 */
package unnamed;

import java.util.Iterator;

public final class NodeIterator extends BaseIterator implements Iterator {
   public Node expectedEnd;
   public final byte direction;
   public Node next;

   @Override
   public final void onNodeRemoved(Node node) {
      Node node1 = this.expectedEnd;
      // When the removed node is both the cursor and the end, nothing is left to visit, so the
      // iterator is emptied.
      if (node1 == node && node == this.next) {
         this.next = null;
         this.expectedEnd = null;
         node1 = null;
      }

      // A removed end node is replaced by its neighbour on the start side: previous for direction
      // 0, next otherwise, the reverse of nextNode.
      if(node1 == node){
         byte b = direction;
         switch (b){
            case 0:
               node1 = (node1.previous);
               break;
            default:
               node1 = (node1.next);
               break;
         }
         this.expectedEnd = node1;
      }

      Node node2 = this.next;
      if (node2 == node) {
         // A removed cursor moves one step on, unless it was also the end or the end is now null,
         // in which case iteration stops.
         this.next = node2 != node1 && node1 != null ? this.nextNode(node2) : null;
      }
   }


   public NodeIterator(Node next, Node expectedEnd, byte direction){
      super();
      this.direction = direction;
      this.expectedEnd = expectedEnd;
      this.next = next;
   }

   public final Node nextNode(Node node){
      switch (direction){
         case 0:
            return node.next;
         default:
            return node.previous;
      }
   }

   @Override
   public final boolean hasNext() {
      return this.next != null;
   }

   @Override
   public final Object next() {
      Node node1 = this.next;
      Node node2 = this.expectedEnd;
      // After the end node is returned, or when no end is set, next becomes null and hasNext
      // reports false.
      if(node2 != node1 && node2 != null){
         node2 = this.nextNode(node1);
      } else {
         node2 = null;
      }
      this.next = node2;
      return node1;
   }


}
