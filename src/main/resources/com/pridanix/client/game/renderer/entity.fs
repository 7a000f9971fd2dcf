#ifdef GL_ES
precision mediump float;
#endif

uniform sampler2D u_texture;
uniform float desaturation;

varying vec4 v_color;
varying vec2 v_texCoord;

void main() {
	vec4 color = v_color * texture2D(u_texture, v_texCoord);
	float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));
	gl_FragColor = vec4(mix(color.rgb, vec3(gray), desaturation), color.a);
}
