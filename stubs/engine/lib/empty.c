/* Stand-in for the engine's companion libraries (libRMS.so, libfmod.so, libfmodstudio.so):
 * the Java side only loads them; their entry points live in libmain.so (stubs/engine). */
int kd_stub_library_loaded = 1;
