/*
 * Builds a backward-linked list of Cursor nodes: each append links the new node to the previous
 * tail, so walking next from getTail reaches head.
 */
package unnamed;

/**
 * 节点链，每个新加入的节点指向之前的尾节点。
 */
public final class NodeChain {
	private Cursor tail ;
	private Cursor head ;

	public NodeChain(){
		head = null;
		tail = null;
	}

	public final Cursor getHead() {
		return head;
	}
	
	public final Cursor getTail() {
		return tail;
	}
	public final void append(int i, int j,int k){
		if(head == null){
			head = new Cursor(i,j,k);
			tail = head;
			return ;
		}
		Cursor node = new Cursor(i,j,k);
		node.next = tail;
		tail = node;
	}
	
}
