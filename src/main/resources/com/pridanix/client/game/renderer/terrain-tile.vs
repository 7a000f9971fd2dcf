// Bakes the ground: x and z of a_position place the vertex in the terrain frame buffer,
// w (the terrain dna's bounds / 100) picks the ground texture.
attribute vec4 a_position;

uniform vec2 u_origin;
uniform float u_tile;
uniform float u_cell;

varying vec2 v_texCoord;
varying float v_ground;

void main() {
	vec2 cell = a_position.xz - u_origin;
	v_texCoord = cell / u_tile;
	v_ground = a_position.w;
	gl_Position = vec4(cell / u_cell - 1.0, 0.0, 1.0);
}
