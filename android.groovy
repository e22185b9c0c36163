// android.groovy - the bits of AGP that a Maven build of an Android library needs for Robolectric tests.
// Run by gmavenplus at generate-sources (after Maven resolved the plain-jar dependencies).
//  1. resolves the whole dependency graph Gradle-style (highest version wins), taking the .aar where a POM names
//     an aar-only module as a jar, unpacks each AAR and puts its classes.jar (+ libs/*.jar) on the compile and test
//     classpaths in place of Maven's own resolution result;
//  2. compiles all AAR res/ + the manifest with aapt into target/android/resources.ap_ (this also yields the R
//     classes of every AAR package, added to the test sources), and points Robolectric at that apk through
//     com/android/tools/test_config.properties (as AGP's includeAndroidResources does).
import org.apache.maven.RepositoryUtils
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.util.graph.transformer.*
import org.eclipse.aether.util.graph.visitor.PreorderNodeListGenerator

project.addCompileSourceRoot("${project.basedir}/stubs")   // stand-ins for outside code and servers (README)
if (session.userProperties['examples'] == 'true') project.addTestCompileSourceRoot("${project.basedir}/examples")

// ---- 1. dependency graph + classpath
def sys = session.container.lookup(RepositorySystem)
def rs = new DefaultRepositorySystemSession(session.repositorySession)
rs.dependencyGraphTransformer = new ChainedDependencyGraphTransformer(   // Maven's nearest-wins rejects [x,x] ranges
    new ConflictResolver({ ctx -> ctx.winner = ctx.items.max { it.node.version } } as ConflictResolver.VersionSelector,
        new JavaScopeSelector(), new SimpleOptionalitySelector(), new JavaScopeDeriver()),
    new JavaDependencyContextRefiner())
def reg = rs.artifactTypeRegistry, repos = project.remoteProjectRepositories
def roots = project.dependencies.collect { d ->
    def dep = RepositoryUtils.toDependency(d, reg)
    dep.setExclusions(dep.exclusions.findAll { it.groupId != '*' })   // '*:*' only hides an AAR's graph from Maven
}
def mgmt = project.dependencyManagement.dependencies.collect { RepositoryUtils.toDependency(it, reg) }
def nodes = new PreorderNodeListGenerator()
sys.collectDependencies(rs, new CollectRequest(roots, mgmt, repos)).root.accept(nodes)

def out = new File(project.build.directory, 'aar'), aars = [], classpath = new LinkedHashSet()
def unzip = { File zip, File dest -> new java.util.zip.ZipFile(zip).withCloseable { z -> z.entries().each { e ->
    def f = new File(dest, e.name); if (e.directory) f.mkdirs() else { f.parentFile.mkdirs(); f.bytes = z.getInputStream(e).bytes } } } }
def resolve = { a, ext -> sys.resolveArtifact(rs, new ArtifactRequest(
    new DefaultArtifact(a.groupId, a.artifactId, a.classifier, ext, a.version), repos, null)).artifact.file }
// one entry per module (POMs name some modules both as jar and as aar): highest version, widest scope
nodes.nodes.findAll { it.dependency }.groupBy { it.artifact.with { "$groupId:$artifactId:$classifier" } }.values().each { ns ->
    def n = ns.max { it.version }, a = n.artifact, scopes = ns*.dependency*.scope
    File f
    try { f = resolve(a, a.extension) } catch (e) { f = resolve(a, 'aar') }
    def jars = [f]
    if (f.name.endsWith('.aar')) {
        def dir = new File(out, "${a.groupId}_${a.artifactId}_${a.version}")
        if (!dir.exists()) unzip(f, dir)
        aars << dir
        jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles() ?: []).toList()
    }
    def scope = scopes.any { it in ['compile', 'runtime', ''] } ? 'compile' : scopes.contains('provided') ? 'provided' : 'test'
    jars.findAll { it.exists() }.eachWithIndex { j, i ->
        def h = new DefaultArtifactHandler('jar'); h.addedToClasspath = true
        def ma = new org.apache.maven.artifact.DefaultArtifact(a.groupId, a.artifactId, a.version, scope, 'jar', i ? "lib$i" : a.classifier, h)
        ma.file = j
        classpath << ma
    }
}
project.resolvedArtifacts = classpath
log.info("android.groovy: ${classpath.size()} classpath entries, ${aars.size()} AARs")

// ---- 2. resources.ap_ + R classes (aapt) + Robolectric's test_config.properties
def android = new File(project.build.directory, 'android'), rDir = new File(project.build.directory, 'generated-test-sources/r')
def manifest = new File(android, 'AndroidManifest.xml')
android.mkdirs(); rDir.mkdirs()
// manifest "merge": the library manifest (+ package if it only has a namespace) + the activity that
// androidx.compose.ui:ui-test-manifest contributes for createComposeRule()/createAndroidComposeRule<ComponentActivity>()
manifest.text = new File(project.basedir, 'src/main/AndroidManifest.xml').text
    .replaceFirst(/<manifest(?![^>]*\bpackage=)/, "<manifest package=\"${project.properties['android.namespace']}\"")
    .replace('</application>', '<activity android:name="androidx.activity.ComponentActivity" android:exported="true"/></application>')
def resDirs = ([new File(project.basedir, 'src/main/res')] + aars.collect { new File(it, 'res') }).findAll { it.exists() }
def pkgs = aars.collect { (new File(it, 'AndroidManifest.xml').text =~ /package="([^"]+)"/).findAll()*.getAt(1) }.flatten().unique()
// aapt v1 with the API-29 framework-res can't read <id name=".."/> nor android:lStar (API 31): rewrite/drop them
resDirs.findAll { it.path.startsWith(out.path) }.each { r -> r.eachFileRecurse { f -> if (f.path =~ /\/values[^\/]*\/[^\/]+\.xml$/)
    f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>').replaceAll(/<attr name="android:lStar"\s*\/>/, '') } }
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', rDir, '-M', manifest, '-F', "$android/resources.ap_",
           '-I', '/usr/share/android-framework-res/framework-res.apk', '--extra-packages', pkgs.join(':')] + resDirs.collectMany { ['-S', it] }
def proc = cmd*.toString().execute()
proc.waitForProcessOutput(System.out, System.err)
if (proc.exitValue()) throw new IllegalStateException("aapt failed: ${cmd.join(' ')}")
project.addTestCompileSourceRoot(rDir.path)
new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties').with {
    parentFile.mkdirs()
    text = "android_resource_apk=${android}/resources.ap_\n"   // the apk carries the compiled manifest too
}
