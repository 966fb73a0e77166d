/*
 * Keeps one node's two-way links to other nodes, where each Connection object sits both in this
 * list and in the far node's getConnections() list. connect, disconnect(Node) and disconnectAll
 * change both lists together, and after a change both ends are told through their no-argument
 * disconnect(). Only links that start at the owner are saved, as an id per link plus a count.
 * After load, resolveReferences must run to find the far nodes and register each link with them.
 * flush then tells the owner once.
 */
package se.nornevan.software.trafficbuilder.entity;

import java.util.ArrayList;
import java.util.List;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

/**
 * One-to-many collection of entity connections. 
 *
 */
public class LinkGroup implements Node {

	/**
	 * Connection objects here are shared with the other end's list, so removing a link means
	 * removing the same object from both lists.
	 */
	private final List<Connection> entries = new ArrayList<Connection>();
	private final Node owner;
	
	/**
	 * Set by resolveReferences and cleared by flush, so the owner gets a single notice after
	 * references are resolved.
	 */
	private boolean dirty = false;
	
	public LinkGroup(Node owner) {
		this.owner = owner;
	}
	
	/**
	 * Notify the owner once after references have been resolved.
	 */
	public void flush() {
		if(dirty) {
			dirty = false;
			// The no-argument disconnect only forwards to owner.disconnect(); this class uses that
			// call as its change notice.
			disconnect();
		}
	}
	
	/**
	 * Push changes to us and all other ends
	 */
	public void updateAll() {
		disconnect();
		
		for(int i=0;i<entries.size();i++) {
			Connection c = entries.get(i);
			Node other = c.otherEnd(owner);
			other.disconnect();
		}
	}
	
	@Override
	public void save(DataWriter w) {
		int i = 0;
		for(int e=0;e<entries.size();e++) {
			Connection c = entries.get(e);
			// Each link is stored once, by the side it starts from, with dense keys: links that
			// start at the owner at list positions 0 and 2 are written as ci0 and ci1 with cc = 2.
			if(c.start == owner) {
				w.put("ci"+i, c.id);
				i++;
			}
		}
		w.put("cc", i);
	}
	
	@Override
	public void load(DataReader<Integer> ref, DataWriter w) {
		// A missing count reads as 0, which leaves the list empty.
		int count = w.getInt("cc", 0);
		
		entries.clear();
		for(int i=0;i<count;i++) {
			Connection con = new Connection();
			con.start = owner;
			// Until resolveReferences runs, a loaded connection holds only the id and has a null
			// end; entries without a stored id (-1) are dropped.
			con.id = w.getInt("ci"+i, -1);
			if(con.id != -1) entries.add(con);
		}
	}
	
	@Override
	public void resolveReferences(DataReader<Integer> ref) {
		for (int i = 0; i < entries.size(); i++) {
			Connection con = entries.get(i);
			// Only connections whose end is still null are looked up, so a resolved link is not
			// added to the far node's list a second time.
			if(con.end == null) {
				con.end = ref.resolve(con.id, Node.class);
				con.end.getConnections().add(con);
			}
		}
		dirty = true;
	}
	
	@Override
	public void connect(Node other) {
		// A node never links to itself.
		if(other == owner) return;
		
		// Connecting an already connected node removes the connection
		if(disconnect(other)) return;

		// Create connection (this is our side)
		Connection us = new Connection();
		us.start = owner;
		us.end = other;
		// The far node's index is kept as the id so save can write it without another lookup.
		us.id = other.getId();
		
		// Update both ends
		entries.add(us);
		other.getConnections().add(us);
		
		// Notify both ends
		other.disconnect();
		disconnect();
	}
	
	/**
	 * Remove connection two given node. If the node
	 * is not connected the call has no side effects. 
	 * To remove connections to all nodes use {@link LinkGroup#disconnectAll()}
	 * 
	 * @param node to remove connections to
	 * @return True if a connection was removed
	 */
	public boolean disconnect(Node node) {
		// The loop returns at the first match, so removing by index while iterating never skips an
		// entry, and at most one link is removed per call.
		for(int i=0;i<entries.size();i++) {
			Connection conn = entries.get(i);
			
			Node other = conn.otherEnd(owner);
			if(other == node) {
				other.getConnections().remove(conn);
				other.disconnect();
				entries.remove(i);
				
				disconnect();
				return true;
			}
		}
		
		return false;
	}

	@Override
	public List<Connection> getConnections() {
		return this.entries;
	}

	/**
	 * Remove all connected nodes from this link and notify the other ends.
	 */
	public void disconnectAll() {
		// Entries are cleared only after the loop, so indices stay valid while each far end drops
		// the shared object; the owner itself gets no notice from this method.
		for(int i=0;i<entries.size();i++) {
			Connection c = entries.get(i);
			Node other = c.otherEnd(owner);
			
			other.getConnections().remove(c);
			other.disconnect();
		}
		entries.clear();
	}
	
	@Override
	public void disconnect() {
		owner.disconnect();
	}

	@Override
	public void setId(int mode) {
		
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public int getConnectionCount() {
		return 0;
	}
}
