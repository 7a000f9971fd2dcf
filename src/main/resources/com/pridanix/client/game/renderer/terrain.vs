// a_position is x, height, y and the ground value; only the first three place the vertex.
attribute vec4 a_position;

uniform mat4 u_worldView;
uniform vec2 u_origin;
uniform float u_texScale;
uniform vec3 u_light;

varying vec2 v_texCoord;
varying vec2 v_lightCoord;

void main() {
	v_texCoord = (a_position.xz - u_origin) / u_texScale;
	v_lightCoord = (a_position.xz - u_light.xy) / u_light.z;
	gl_Position = u_worldView * vec4(a_position.xyz, 1.0);
}
