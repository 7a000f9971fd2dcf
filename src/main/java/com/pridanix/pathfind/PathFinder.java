package com.pridanix.pathfind;

import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.world.TerrainChunk;

import java.util.ArrayList;

/**
 * Grid of one Node per world cell, built from 128x128 terrain chunks. Searches mark open and
 * closed nodes with the current iteration number, so nodes are never cleared between searches.
 */
public class PathFinder
{
	public interface Listener
	{
		void onStep(int iteration);
	}

	private static final float minimumCost = 1.0f;

	public Node[][] nodes;
	public int size;
	public Listener listener;
	public Node currentNode;

	private int chunks;
	private int iteration;
	private final SortedArrayList open = new SortedArrayList();
	/**
	 * Shared by every PathFinder; findDirectPathWithCollision clears it at the start of each call.
	 */
	private static ArrayList<Node> directPath = new ArrayList<>();

	public void init(int worldSize, TerrainChunk[][] terrain)
	{
		size = worldSize;
		// A worldSize of 512 gives 4x4 chunks. Cells past the last whole chunk get no Node.
		chunks = size / 128;
		nodes = new Node[size][size];

		for(int x=0;x<chunks;x++)
		{
			for(int y=0;y<chunks;y++)
			{
				TerrainChunk chunk = terrain[y][x];

				for(int cx=0;cx<128;cx++)
				{
					for(int cy=0;cy<128;cy++)
					{
						// Chunk (2,1) with cell (5,7) gives world cell (261,135).
						int wx = x * 128 + cx;
						int wy = y * 128 + cy;
						Dna dna = DnaMap.get(chunk.data[cy][cx]);

						nodes[wy][wx] = new Node(wx, wy, dna);
					}
				}
			}
		}
	}

	public Dna getDnaAt(int x, int y)
	{
		return x < 0 || y < 0 || x >= size || y >=size ? null : nodes[y][x].dna;
	}

	/**
	 * Only clears the collider or ground slot if this entity holds it, because an entity keeps its
	 * pathfindNode even after losing the slot to a denser one.
	 */
	public void removeDensity(AbstractEntity entity)
	{
		Node node = entity.pathfindNode;
		if(node != null)
		{
			if(node.contains(entity))
			{
				if(node.isCollider(entity)) node.setCollider(null);
				if(node.isGround(entity)) node.setGround(null);
			}

			node.clearInactiveColliders();

			byte bounds = entity.dnaState.dna.bounds;
			if(bounds > 0)
			{
				// The footprint is a bounds x bounds square that grows toward +x and -y from the
				// node. With bounds 2 at (10,10) it covers (11,10), (10,9) and (11,9).
				for(int x=0; x<bounds; x++)
				{
					for(int y=0; y<bounds; y++)
					{
						if(x == 0 && y == 0) continue;

						int bx = node.x + x;
						int by = node.y - y;
						// Only cells still grouped to this node are reset, so an overlapping
						// footprint registered later keeps its marks.
						if(bx < size && by >= 0 && by < size && nodes[by][bx].inGroup(node))
						{
							nodes[by][bx].setGroup(null);
						}
					}
				}
			}

			entity.pathfindNode = null;
		}
	}

	public void updateDensity(AbstractEntity entity, int tx, int ty)
	{
		// An out-of-range target returns before removal, so the previous registration stays.
		if(tx < 0 || ty < 0 || tx >= size || ty >= size) return;

		removeDensity(entity);

		Dna dna = entity.dnaState.dna;
		// At this point the entity is already removed. Negative density or being inside a
		// container leaves it unregistered.
		if(dna.density < 0 || entity.pickState.isInsideContainer()) return;

		Node node = nodes[ty][tx];

		// Surface entities use the ground slot and the rest use the collider slot. A strictly
		// denser entity takes the slot and a tie keeps the holder. pathfindNode is set either way.
		if(dna.surface > 0)
		{
			AbstractEntity ground = node.getGround();

			if(ground == null) ground = entity;
			else if(dna.density > ground.dnaState.dna.density) ground = entity;

			if(ground != null)
			{
				node.setGround(ground);
				entity.pathfindNode = node;
			}
		}
		else
		{
			AbstractEntity collider = node.getCollider();

			if(collider == null) collider = entity;
			else if(dna.density > collider.dnaState.dna.density) collider = entity;

			if(collider != null)
			{
				node.setCollider(collider);
				entity.pathfindNode = node;
			}
		}

		if(dna.bounds > 0)
		{
			for(int x=0; x<dna.bounds; x++)
			{
				for(int y=0;y<dna.bounds;y++)
				{
					if(x == 0 && y == 0) continue;

					int bx = tx + x;
					int by = ty - y;
					if(bx < size && by >= 0 && by < size) nodes[by][bx].setGroup(node);
				}
			}
		}
	}

	/**
	 * Only the target cell is checked; cells in between are not. An out-of-range target fails
	 * isValidLocation, while the start is clamped.
	 */
	public boolean findDirectPath(AbstractEntity entity, int sx, int sy, int tx, int ty)
	{
		boolean moved = false;

		if( (sx != tx || sy != ty) )
		{
			if(sx < 0) sx = 0;
			else if(sx >= size) sx = size - 1;

			if(sy < 0) sy = 0;
			else if(sy >= size) sy = size - 1;

			if(isValidLocation(entity, tx, ty))
			{
				if(entity.path == null) entity.path = new Path();

				Node start = nodes[sy][sx];
				Node target = nodes[ty][tx];

				// Steps are added from the target back toward the start, then end() takes the
				// start. findPath and findDirectPathWithCollision follow the same order.
				entity.path.begin();
				entity.path.step(target);
				entity.path.end(start);
				moved = true;
			}
		}

		return moved;
	}

	public boolean findDirectPathWithCollision(AbstractEntity entity, int sx, int sy, int tx, int ty, int pathRange)
	{
		if(sx == tx && sy == ty) return false;

		if(sx < 0) sx = 0;
		else if(sx >= size) sx = size - 1;

		if(sy < 0) sy = 0;
		else if(sy >= size) sy = size - 1;

		float heuristicCost = Float.MAX_VALUE;
		Node current = nodes[sy][sx];
		boolean canMove = true;
		directPath.clear();

		// A move is taken only when it is strictly closer than every earlier choice. The squared
		// distance therefore falls on every step and the walk cannot loop.
		while(canMove && (current.x != tx || current.y != ty))
		{
			boolean found = false;
			// Neighbours are taken around the cell the step starts from, not the best one so far
			Node from = current;
			for(int x = -1; x < 2; x++)
			{
				for(int y = -1; y < 2; y++)
				{
					if(x == 0 && y == 0) continue;

					int xp = x + from.x;
					int yp = y + from.y;

					if(isValidLocation(entity, xp, yp))
					{
						float cost = getHeuristicCost(xp, yp, tx, ty, false);

						if(cost < heuristicCost)
						{
							heuristicCost = cost;
							current = nodes[yp][xp];
							found = true;
						}

					}
				}
			}

			if(found) {
				directPath.add(current);

				// A pathRange of 0 or below still allows one step.
				if (directPath.size() >= pathRange) {
					canMove = false;
				}
			}
			else {
				//Stop when blocked
				canMove = false;
			}
		}

		int steps = directPath.size();
		if( steps > 0 ) {
			if(entity.path == null) entity.path = new Path();

			entity.path.begin();

			for(int i=steps-1; i>=0; i--) {
				entity.path.step(directPath.get(i));
			}

			entity.path.end(nodes[sy][sx]);

			// A partial path is stored even when this returns false.
			return current.x == tx && current.y == ty;
		}

		return false;
	}

	public boolean findPath(AbstractEntity entity, int sx, int sy, int tx, int ty, int maxSearchDistance, boolean useTerrainType, boolean near)
	{
		float closestNodeDistance = Float.MAX_VALUE;
		if(sx == tx && sy == ty) return false;

		if(sx < 0) sx = 0;
		else if(sx >= size) sx = size - 1;

		if(sy < 0) sy = 0;
		else if(sy >= size) sy = size - 1;

		if(tx < 0) tx = 0;
		else if(tx >= size) tx = size - 1;

		if(ty < 0) ty = 0;
		else if(ty >= size) ty = size - 1;

		Node startingNode = nodes[sy][sx];
		startingNode.cost = 0;
		startingNode.depth = 0;

		Node closestNode = startingNode;

		iteration++;

		open.init(iteration);
		open.add(startingNode);

		// A parent left over from an earlier search would otherwise look like a found target.
		nodes[ty][tx].parent = null;

		int maxDepth = 0;
		// Expansions are capped at twice the search distance, e.g. 50 gives 100.
		int maxIterations = maxSearchDistance*2;
		while(maxDepth < maxSearchDistance && open.count != 0)
		{
			Node current = getFirstInOpen(useTerrainType);
			currentNode = current;
			if(current == nodes[ty][tx]) break;

			if(current != startingNode)
			{
				float dx = tx - current.x;
				float dy = ty - current.y;
				float dstToTarget = dx * dx + dy * dy;

				// Tracked so that a failed search can still path to the nearest cell it reached.
				if(closestNode == null || dstToTarget < closestNodeDistance)
				{
					closestNodeDistance = dstToTarget;
					closestNode = current;
				}
			}

			if(--maxIterations < 0) break;

			removeFromOpen(current);
			addToClosed(current);

			for(int x = -1; x < 2; x++)
			{
				for(int y = -1; y < 2; y++)
				{
					if(x == 0 && y == 0) continue;

					int xp = x + current.x;
					int yp = y + current.y;

					if(isValidLocation(entity, xp, yp))
					{
						// Movement cost is 0 when useTerrainType is false, so only the heuristic
						// orders the open list.
						float nextStepCost = current.cost + getMovementCost(current.x, current.y, xp, yp, useTerrainType);
						Node neighbour = nodes[yp][xp];

						if(nextStepCost < neighbour.cost)
						{
							removeFromOpen(neighbour);
							if(inClosedList(neighbour)) removeFromClosed(neighbour);

							nextStepCost += PathFinder.minimumCost;
						}

						if(!inOpenList(neighbour) && !inClosedList(neighbour))
						{
							neighbour.cost = nextStepCost;
							neighbour.heuristic = getHeuristicCost(xp, yp, tx, ty, useTerrainType);
							maxDepth = Math.max(maxDepth, neighbour.setParent(current));
							addToOpen(neighbour);
						}

						// Called once per valid neighbour examined, with this search's iteration
						// number.
						if(listener != null) listener.onStep(iteration);
					}
				}
			}
		}

		Node target = null;
		boolean reached;

		if(nodes[ty][tx].parent != null) {
			target = nodes[ty][tx];
			reached = true;
		}
		else {
			// Fall back to the closest node found if it is nearer than the start
			float dx = tx - sx;
			float dy = ty - sy;
			float dstToTarget = dx * dx + dy * dy;

			// The fallback is used only when it is strictly nearer than the start. For example,
			// start squared distance 100 and closest 64 uses the closest node.
			if (closestNode != null && closestNodeDistance < dstToTarget)
				target = closestNode;

			reached = false;
		}

		if(target == null) return false;

		if(entity.path == null) entity.path = new Path();

		entity.path.begin();

		while(target != startingNode)
		{
			entity.path.step(target);
			target = target.parent;
		}

		entity.path.end(startingNode);

		// True only for a full path. A partial path may already be on the entity.
		return reached;
	}

	/**
	 * Get the first element from the open list. This is the next
	 * one to be searched.
	 *
	 * @param useTerrainType flag if terrain type effects path weighting
	 * @return The first element in the list
	 */
	protected Node getFirstInOpen(boolean useTerrainType) {
		return open.first(useTerrainType);
	}

	/**
	 * Add a step to the open list - this is a step we have found that
	 * may be considered in our A* process.
	 *
	 * @param step The step to consider
	 */
	protected void addToOpen(Node step) {
		open.add(step);
	}

	/**
	 * Check if a given step is in the open list
	 *
	 * @param step The step to check for
	 * @return True if the step is in the open list
	 */
	protected boolean inOpenList(Node step) {
		return open.contains(step);
	}

	/**
	 * Remove a step from the open list - this is usually done either because it has been
	 * added to the closed list and therefore searched, or because a better criteria
	 * has been found to reach it.
	 *
	 * @param step The step to remove from the open list
	 */
	protected void removeFromOpen(Node step) {
		open.remove(step);
	}

	/**
	 * Add a step to the closed list - this is a step that has already been considered
	 * in our A* process.
	 *
	 * @param step The step to add to the closed list
	 */
	protected void addToClosed(Node step) {
		// Incrementing iteration in findPath empties the closed list without touching any node.
		step.closeIteration = iteration;
	}

	/**
	 * Check if a step is in the closed list
	 *
	 * @param step The step to check for
	 * @return True if the step is in the closed list
	 */
	protected boolean inClosedList(Node step) {
		return step.closeIteration == iteration;
	}

	/**
	 * Remove a step from the closed list
	 *
	 * @param step The step to remove from the closed list
	 */
	protected void removeFromClosed(Node step) {
		step.closeIteration = iteration - 1;
	}
	
	public boolean isValidLocation(AbstractEntity entity, int x, int y) {
		return isValidLocation(entity.dnaState.dna, x, y);
	}
	
	public boolean isValidLocation(Dna entityDna, int x, int y)
	{
		boolean valid = false;

		if(x >= 0 && y >= 0 && x < size && y<size) {

			Node node = nodes[y][x];

			// Passable node whose surface suits the entity's mobility
			if(node.dna.density < 100)
			{
				// Mobility 0 or surface 0 accepts any cell. Otherwise the bit masks must share a
				// bit, e.g. surface 0b0101 and mobility 0b0100.
				if(entityDna.mobility == 0 || node.dna.surface == 0 || (node.dna.surface & entityDna.mobility) > 0) {
					valid = true;
				}
			}
		}

		return valid;
	}

	/**
	 * Get the cost to move through a given location
	 *
	 * @param sx The x coordinate of the location moving from
	 * @param sy The y coordinate of the location moving from
	 * @param tx The x coordinate of the location moving to
	 * @param ty The y coordinate of the location moving to
	 * @param useTerrainType flag if terrain type effects path weighting
	 * @return The cost of movement through the given tile
	 */
	public float getMovementCost(int sx, int sy, int tx, int ty, boolean useTerrainType) {
		float cost;
		if(useTerrainType) {
			// Density 40 gives 1 + 1.8 = 2.8. Density -50 gives -1.25, which is clamped to 1.
			cost = minimumCost + (nodes[ty][tx].dna.density * .045f);
			if(cost < minimumCost) cost = minimumCost;
		} else cost = 0;

		return cost;
	}

	/**
	 * Get the heuristic cost from a location to the target, as the
	 * squared distance between them.
	 *
	 * @param x The x coordinate of the tile being moved through
	 * @param y The y coordinate of the tile being moved through
	 * @param tx The x coordinate of the target location
	 * @param ty The y coordinate of the target location
	 * @param useTerrainType flag if terrain type effects path weighting
	 * @return The cost of the given move
	 */
	public float getHeuristicCost(int x, int y, int tx, int ty, boolean useTerrainType) {
		// Both branches give the squared distance, so an offset of (3,4) costs 25.
		float cost;
		if(useTerrainType) {
			float dx = tx - x;
			float dy = ty - y;
			cost = dx * dx + dy * dy;
		} else {
			float dx = tx - x;
			float dy = ty - y;
			cost = dx * dx + dy * dy;
		}
		return cost;
	}

}
